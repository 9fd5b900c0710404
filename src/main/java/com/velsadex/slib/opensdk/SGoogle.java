/*
 * Runs Google Sign-In for an SActivityBase and stores the signed-in account locally. signIn shows
 * an info view and launches the sign-in intent with a result callback; onSignInActivityResult
 * rebuilds a Task from the returned Intent extras; handleSignInResult hides the view, saves the
 * account as an SUserAcc and reports through EventHandler. Each entry point builds a fresh client
 * with default options plus the e-mail scope, so logout and signIn use matching options.
 */
package com.velsadex.slib.opensdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.info.SUserAcc;

public class SGoogle {
    private static final String TAG = "SGoogle";
    private static final boolean DEBUG = false;

    private static void log(String s) {
        if (DEBUG) Log.e(TAG, s);
    }

    /**
     * onLoggedIn fires after the account is saved; in the shown code onError always gets "error"
     * as type, with either a status code as text or "no account info" as info.
     */
    public interface EventHandler {
        void onLoggedIn();
        void onError(String type, String info);
    }

    // Default sign-in options with the e-mail scope requested.
    private static GoogleSignInClient getGoogleSignInClient(Context context) {
        GoogleSignInOptions gso;
        GoogleSignInOptions.Builder bd = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        bd.requestEmail();
        gso = bd.build();
        return GoogleSignIn.getClient(context, gso);
    }

    public static void logout(SActivityBase act) {
        // The returned sign-out Task is not awaited, so the sign-out finishes asynchronously.
        getGoogleSignInClient(act).signOut();
    }

    public static void signIn(SActivityBase act, EventHandler handler) {
        // A null activity returns without ever calling the handler.
        if (act == null) return;

        // The info view stays visible while the sign-in screen is open and is hidden again once
        // the result is handled.
        View tvGgInfo = act.findViewById(R.id.slib_login_tv_gg_info);
        if (tvGgInfo != null) tvGgInfo.setVisibility(View.VISIBLE);

        GoogleSignInClient client = SGoogle.getGoogleSignInClient(act);
        Intent signInIntent = client.getSignInIntent();
        // The lambda carries the activity and handler through, so the result lands in
        // onSignInActivityResult with the same handler.
        act.startActivityForResult(signInIntent,
                (resultCode, data) -> onSignInActivityResult(act, handler, resultCode, data));
    }

    private static void handleSignInResult(SActivityBase act, Task<GoogleSignInAccount> completedTask,
                                           EventHandler handler) {
        View tvGgInfo = act.findViewById(R.id.slib_login_tv_gg_info);
        if (tvGgInfo != null) tvGgInfo.setVisibility(View.GONE);

        try {
            // getResult rethrows the task's ApiException, including the ResolvableApiException
            // subclass, so both reach the catch below.
            GoogleSignInAccount acct = completedTask.getResult(ApiException.class);
            if (acct != null) {
                String personName = acct.getDisplayName();
                String personGivenName = acct.getGivenName();
                String personFamilyName = acct.getFamilyName();
                String personEmail = acct.getEmail();
                String personId = acct.getId();
                Uri personPhoto = acct.getPhotoUrl();
                // A missing photo is stored as an empty string rather than null.
                String personPhotoUrl = "";
                if (personPhoto != null) {
                    personPhotoUrl = personPhoto.toString();
                }

                log("handleSignInResult: personName " + personName +
                        " personGivenName " + personGivenName +
                        " personFamilyName " + personFamilyName +
                        " personEmail " + personEmail +
                        " personId " + personId +
                        " personPhoto " + personPhotoUrl);

                SUserAcc userAcc = new SUserAcc();
                // No token is kept for this account type, so sitoken gets the literal "unknown";
                // the account id becomes siid.
                userAcc.type = "gg";
                userAcc.siid = personId;
                userAcc.sitoken = "unknown";
                userAcc.siname = personName;
                userAcc.email = personEmail;
                userAcc.siavatar = personPhotoUrl;
                userAcc.save();

                if (handler != null) handler.onLoggedIn();
            } else if (handler != null) handler.onError("error", "no account info");
        } catch (ApiException e) {
            log("signInResult:failed code=" + e.getStatusCode());
            if (handler != null) handler.onError("error", "" + e.getStatusCode());
        }
    }

    public static void onSignInActivityResult(SActivityBase act, EventHandler handler, int resultCode, Intent data) {
        log("sign in result: " + resultCode);
        log("sign in result data: " + data);
        GoogleSignInResult signInResult;
        // A missing Intent is treated as an internal error, which ends in onError with that status
        // code.
        if (data == null) {
            signInResult = new GoogleSignInResult(null, Status.RESULT_INTERNAL_ERROR);
        } else {
            // An account in the extras forces success whatever status was sent; with neither extra
            // present the status becomes an internal error.
            Status status = data.getParcelableExtra("googleSignInStatus");
            GoogleSignInAccount googleSignInAccount = data.getParcelableExtra("googleSignInAccount");
            if (googleSignInAccount != null) {
                status = Status.RESULT_SUCCESS;
            } else if (status == null) {
                status = Status.RESULT_INTERNAL_ERROR;
            }
            signInResult = new GoogleSignInResult(googleSignInAccount, status);
        }

        Task<GoogleSignInAccount> task;
        GoogleSignInAccount googleSignInAccount = signInResult.getSignInAccount();
        Status status = signInResult.getStatus();
        boolean success = status.isSuccess();
        // Wraps the outcome in a completed Task so handleSignInResult has one path for both cases;
        // a status that carries a resolution becomes a ResolvableApiException.
        if (success && googleSignInAccount != null) {
            task = Tasks.forResult(googleSignInAccount);
        } else {
            Exception ex;
            if (status.hasResolution()) {
                ex = new ResolvableApiException(status);
            } else {
                ex = new ApiException(status);
            }
            task = Tasks.forException(ex);
        }

        handleSignInResult(act, task, handler);
    }

    /**
     * Only logs the last signed-in account, if any; no state is changed.
     */
    public static void onStart(Context context) {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        if (account != null) {
            log("GoogleSignInAccount " + account);
        }
    }
}
