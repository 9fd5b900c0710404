package com.velsadex.slib.widget;

import android.view.View;
import android.view.ViewGroup;

/**
 * A container of options that tracks which one is current.
 */
public interface SOptionsContainerInterface {
    void onOptionClicked(View optionView);
    void setCurOptionSideA();
    class OptionsContainerHelper {
        private static final String TAG = "OptionsContainerHelper";
        private static final boolean DEBUG = false;

        private View mCurOption;

        /**
         * Puts curOption on side B and every other SImageOption or STextOption child on side A.
         * Other child types are left alone. A null container only records curOption.
         */
        public OptionsContainerHelper(ViewGroup container, View curOption) {
            View nonCurOption;

            mCurOption = curOption;
            if (container != null) {
                for (int i = 0; i < container.getChildCount(); i ++) {
                    nonCurOption = container.getChildAt(i);
                    if (nonCurOption instanceof SImageOption) {
                        if (nonCurOption == curOption)
                            ((SImageOption)nonCurOption).setToSideB();
                        else
                            ((SImageOption)nonCurOption).setToSideA();
                    } else if (nonCurOption instanceof STextOption) {
                        if (nonCurOption == curOption)
                            ((STextOption)nonCurOption).setToSideB();
                        else
                            ((STextOption)nonCurOption).setToSideA();
                    }
                }
            }
        }

        private static void log(String msg) {
        }

        /**
         * Records the option without changing its side.
         */
        public void onOptionClicked(View optionView) {
            mCurOption = optionView;
        }

        /**
         * Returns the previously recorded option to side A. It does nothing when none has been
         * recorded.
         */
        public void setCurOptionSideA() {
            if (mCurOption != null) {
                if (mCurOption instanceof SImageOption) {
                    ((SImageOption) mCurOption).setToSideA();
                } else if (mCurOption instanceof STextOption) {
                    ((STextOption) mCurOption).setToSideA();
                }
            }
        }
    }
}
