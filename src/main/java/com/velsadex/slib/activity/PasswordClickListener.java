/*
 * Sends a keypad click to one static handler on SPasswordActivity, picked by the action code fixed
 * at construction. Codes are not digits: 0 is back, 1 and 2 give 8 and 9, 3 is delete, 4 is check,
 * 5 through 12 give 0 through 7, and any other value, negative ones included, falls to forget.
 */
package com.velsadex.slib.activity;

import android.view.View;

public final class PasswordClickListener implements View.OnClickListener {

    public final int action;
    public final SPasswordActivity activity;

    public PasswordClickListener(SPasswordActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                SPasswordActivity.onBackClick(this.activity, view);
                return;
            case 1:
                SPasswordActivity.onDigit8Click(this.activity, view);
                return;
            case 2:
                SPasswordActivity.onDigit9Click(this.activity, view);
                return;
            case 3:
                SPasswordActivity.onDeleteClick(this.activity, view);
                return;
            case 4:
                SPasswordActivity.onCheckClick(this.activity, view);
                return;
            case 5:
                // For codes 5 to 12 the digit is action minus 5, so action 7 calls onDigit2Click.
                SPasswordActivity.onDigit0Click(this.activity, view);
                return;
            case 6:
                SPasswordActivity.onDigit1Click(this.activity, view);
                return;
            case 7:
                SPasswordActivity.onDigit2Click(this.activity, view);
                return;
            case 8:
                SPasswordActivity.onDigit3Click(this.activity, view);
                return;
            case 9:
                SPasswordActivity.onDigit4Click(this.activity, view);
                return;
            case 10:
                SPasswordActivity.onDigit5Click(this.activity, view);
                return;
            case 11:
                SPasswordActivity.onDigit6Click(this.activity, view);
                return;
            case 12:
                SPasswordActivity.onDigit7Click(this.activity, view);
                return;
            // Reached by 13 and by every value the cases above miss, so a mistyped code shows up
            // as a forget click.
            default:
                SPasswordActivity.onForgetClick(this.activity, view);
        }
    }
}
