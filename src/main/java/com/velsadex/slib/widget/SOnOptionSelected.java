package com.velsadex.slib.widget;

import android.view.View;

/**
 * Option callback: onOptionClicked on every click of an option, onOptionSelected when the option
 * becomes the current one.
 */
public interface SOnOptionSelected {
    void onOptionClicked(View optionView);

    void onOptionSelected(View optionView);
}
