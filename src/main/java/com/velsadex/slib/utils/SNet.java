/*
 * Network helpers for Android screens: WebView clients that keep link navigation inside the view
 * and draw a progress bar, intent launchers for the browser, the app store and e-mail, and a
 * snapshot of the active connection. getState fills a State object from NetworkCapabilities,
 * WifiManager and TelephonyManager, or from the older NetworkInfo calls through setupState. The
 * SBuild checks choose which of these sources supplies the signal level. Failures to launch an
 * intent are caught and either logged or shown as a short toast.
 */
package com.velsadex.slib.utils;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.android.SBuild;

public class SNet {
    private static final boolean DEBUG = false;
    private static final String TAG = "SNet";

    private static void log(String res) {
        if (DEBUG) Log.d(TAG, res);
    }

    @TargetApi(24)
    public static class SWebViewClient extends WebViewClient {
        public SWebViewClient() {
            super();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Loading the URL in the same view and returning true keeps every link inside this
            // WebView instead of handing it to another app.
            view.loadUrl(request.getUrl().toString());
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        }
    }

    /**
     * Gives the same in-view navigation for the String-based callback.
     */
    public static class SWebViewClientLegacy extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        }
    }

    /**
     * Shows loading progress by resizing the width of mProgressView; that view must already have
     * layout params, because they are read and changed on every update.
     */
    public static class SWebChromeClient extends WebChromeClient {

        /**
         * May be null, in which case progress updates are only logged.
         */
        private View mProgressView;

        public SWebChromeClient(View progressView) {
            super();
            mProgressView = progressView;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            log("onProgressChanged " + newProgress);
            if (mProgressView == null) return;
            // At 100 the bar is hidden, and any later lower value makes it visible again.
            if (newProgress >= 100) {
                mProgressView.setVisibility(View.GONE);
            } else {
                int width = view.getWidth();
                ViewGroup.LayoutParams lp = mProgressView.getLayoutParams();
                // Width scales linearly with progress: a 1080 px WebView at 40 gives 1080 * 40 /
                // 100 = 432 px, with integer division rounding down.
                lp.width = width * newProgress / 100;
                mProgressView.setLayoutParams(lp);
                mProgressView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
        }
    }

    /**
     * A null activity or an empty URL does nothing; any failure to start a viewer, such as no app
     * for the scheme, is only logged.
     */
    public static void openBrowser(SActivityBase activity, String url) {
        if (activity == null || url == null || url.isEmpty()) return;
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(url);
            intent.setData(uri);
            activity.startActivity(intent);
        } catch (Exception e) {
            log("Exception: " + e.getMessage());
        }
    }

    public static void visitMarketDetail(SActivityBase activity) {
        if (activity == null) return;
        try {
            // Opens this app's own store page, using the application's package name.
            Uri uri = Uri.parse("market://details?id=" + activity.getApplication().getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            log("Exception: " + e.getMessage());
            Toast.makeText(
                    activity,
                    activity.getString(R.string.slib_count_not_open_app_store),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Works like the method above for any package; a null or empty name returns without doing
     * anything.
     */
    public static void visitMarketDetail(SActivityBase activity, String packageName) {
        if (activity == null) return;
        if (packageName == null || packageName.isEmpty()) return;
        try {
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            log("Exception: " + e.getMessage());
            Toast.makeText(
                    activity,
                    activity.getString(R.string.slib_count_not_open_app_store),
                    Toast.LENGTH_SHORT).show();
        }
    }

    public static void composeEmail(Context context, String addr, String subject, String text) {
        // Wraps the single address in a one-element array for the overload below.
        composeEmail(context, new String[]{addr}, subject, text);
    }

    public static void composeEmail(Context context, String[] addr, String subject, String text) {
        // ACTION_SENDTO with a bare mailto: URI limits the choice to mail apps; addresses, subject
        // and body travel as extras.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, addr);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            log("Exception: " + e.getMessage());
            Toast.makeText(
                    context,
                    context.getString(R.string.slib_could_not_send_email),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Snapshot filled by getState; each field keeps its default when the matching service or
     * capabilities are unavailable. rssi holds a level, not dBm, and its scale depends on the
     * branch that set it.
     */
    public static final class State {
        public boolean connected = false;
        public boolean wifi = false;
        public int rssi = 0;
        public boolean internet = false;
        public boolean metered = false;
        public boolean restricted = false;

        public static final int RSSI_LEVEL_COUNT = 5;

        /**
         * Turns a dBm reading into a level from 0 to 5: non-negative input is returned unchanged,
         * -50 and above gives 5, and -110 and below gives 0. Between those bounds the 60 dB span
         * is cut into steps of 12, so -80 gives (-80 + 110) / 12 = 2 and -51 gives 59 / 12 = 4.
         */
        public static int getRssiLevel(int strength) {
            if (strength >= 0) return strength;

            if (strength >= -50) return 5;

            if (strength <= -110) return 0;

            /* [-110, -50) -> [0, 5) */
            return  (strength - -110) / ((-50 - (-110)) / (5 - 0));
        }
    }

    /**
     * Builds a fresh State on each call, and context must not be null; metered comes straight from
     * ConnectivityManager, so it is set even when no capabilities are found.
     */
    public static State getState(Context context) {
        State state = new State();
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            state.metered = connectivityManager.isActiveNetworkMetered();

            // Capabilities-based path when SBuild.isMarshmallow() holds; otherwise setupState
            // reads the older NetworkInfo.
            if (SBuild.isMarshmallow()) {
                NetworkCapabilities nc = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
                // With no active network nc is null, and every field except metered stays false or
                // 0.
                if (nc != null) {
                    state.wifi = nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
                    // Only Wi-Fi, cellular and Ethernet count as connected; other transports leave
                    // connected false.
                    state.connected =
                            state.wifi
                                    || nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                                    || nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
                    if (state.wifi) {
                        // When SBuild.isQ() holds, the level comes from NetworkCapabilities and is
                        // mapped by the instance calculateSignalLevel if SBuild.isR() also holds,
                        // or into five levels if not; otherwise the RSSI is read from WifiInfo.
                        WifiManager wifiMgr = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        if (wifiMgr != null) {
                            if (SBuild.isQ()) {
                                int strength = nc.getSignalStrength();
                                if (SBuild.isR()) {
                                    state.rssi = wifiMgr.calculateSignalLevel(strength);
                                } else {
                                    state.rssi = getWifiRssiLevelLegacy(strength);
                                }
                            } else {
                                WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
                                state.rssi = getWifiRssiLevelLegacy(wifiInfo.getRssi());
                            }
                        } else {
                            // Without a WifiManager the level comes from getRssiLevel when
                            // SBuild.isQ() holds, or else is 5, because connected is already true
                            // on this branch.
                            if (SBuild.isQ()) {
                                state.rssi = State.getRssiLevel(nc.getSignalStrength());
                            } else {
                                state.rssi = state.connected ? 5 : 0;
                            }
                        }
                    } else {
                        // Any network that is not Wi-Fi, Ethernet included, takes its level from
                        // the cellular signal; a missing TelephonyManager leaves rssi at 0.
                        TelephonyManager telephonyManager =
                                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                        if (telephonyManager != null) {
                            if (SBuild.isPie()) {
                                SignalStrength signalStrength =
                                        telephonyManager.getSignalStrength();
                                if (signalStrength == null)
                                    state.rssi = 0;
                                else
                                    state.rssi = signalStrength.getLevel();
                            } else {
                                // With no level to read, connected is turned into a full or empty
                                // level.
                                state.rssi = state.connected ? 5 : 0;
                            }
                        }
                    }
                    // internet and restricted come from the capabilities regardless of transport.
                    state.internet = nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                    state.restricted = !nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED);
                }
            } else {
                setupState(connectivityManager, state);
            }
        }
        return state;
    }

    /**
     * Fallback on the active NetworkInfo; without an active network every field keeps its default.
     */
    private static void setupState(ConnectivityManager connectivityManager, State state) {
        if (connectivityManager.getActiveNetworkInfo() != null) {
            state.connected = connectivityManager.getActiveNetworkInfo().isConnected();
            state.wifi = state.connected && connectivityManager.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI;
            // internet is assumed whenever an active network exists, and rssi is set without any
            // measurement to RSSI_LEVEL_COUNT * 2, which is 10.
            state.internet = true;
            state.rssi = SNet.State.RSSI_LEVEL_COUNT * 2;
        }
    }

    /**
     * Uses the static WifiManager mapping into RSSI_LEVEL_COUNT levels, giving 0 to 4.
     */
    private static int getWifiRssiLevelLegacy(int rssi) {
        return WifiManager.calculateSignalLevel(rssi, State.RSSI_LEVEL_COUNT);
    }
}
