/*
 * Lets a ViewGroup act as a single-choice group of SImageOption and STextOption children, tracking
 * which one is current. OptionsContainerHelper sets the starting sides and records the option
 * passed to onOptionClicked. setCurOptionSideA turns the recorded option back to side A, and an
 * option's select() calls these two in that order.
 */
package com.velsadex.slib.widget;

import android.view.View;
import android.view.ViewGroup;

public interface SOptionsContainerInterface {
    void onOptionClicked(View optionView);
    void setCurOptionSideA();
    class OptionsContainerHelper {
        private static final String TAG = "OptionsContainerHelper";
        private static final boolean DEBUG = false;

        private View mCurOption;

        /**
         * Only direct children of the two option types are touched: curOption goes to side B and
         * every other one to side A. A null container just records curOption.
         */
        public OptionsContainerHelper(ViewGroup container, View curOption) {
            View child;

            mCurOption = curOption;
            if (container != null) {
                for (int i = 0; i < container.getChildCount(); i ++) {
                    child = container.getChildAt(i);
                    if (child instanceof SImageOption) {
                        if (child == curOption)
                            ((SImageOption)child).setToSideB();
                        else
                            ((SImageOption)child).setToSideA();
                    } else if (child instanceof STextOption) {
                        if (child == curOption)
                            ((STextOption)child).setToSideB();
                        else
                            ((STextOption)child).setToSideA();
                    }
                }
            }
        }

        private static void log(String msg) {
        }

        public void onOptionClicked(View optionView) {
            mCurOption = optionView;
        }

        public void setCurOptionSideA() {
            // Does nothing when no option is recorded or the recorded view is neither type.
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
