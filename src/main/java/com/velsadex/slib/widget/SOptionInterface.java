/*
 * Defines an option view with two states, where side B marks the chosen option of a group and side
 * A the rest. Helper is the object such a view delegates to: it holds the side flag and an
 * SOnOptionSelected listener. select() acts only on an option that is on side A, flipping it to
 * side B and then notifying its parent container and the listener.
 */
package com.velsadex.slib.widget;

import android.view.View;

interface SOptionInterface {

    boolean isOnSideA();
    void onClick();

    void select();
    void setToSideA();
    void setToSideB();

    class Helper implements SOptionInterface{
        private static final String TAG = "SOptionInterface";
        private static final boolean DEBUG = false;

        private final View mOptionView;
        private boolean mOnSideA;
        private SOnOptionSelected mOnOptionSelected;

        public Helper(View optionView) {
            mOptionView = optionView;
        }

        private static void log(String msg) {
        }

        @Override
        public boolean isOnSideA() {
            return mOnSideA;
        }

        @Override
        public void onClick() {
            if (mOnOptionSelected != null)
                mOnOptionSelected.onOptionClicked(mOptionView);
        }

        @Override
        public void select() {
            // Order matters here: the parent turns its previously recorded option back to side A
            // before recording this one, because the reverse order would flip this option back.
            // mOptionView must implement SOptionInterface for the cast.
            if (mOnSideA) {
                ((SOptionInterface)mOptionView).setToSideB();
                View v = (View)mOptionView.getParent();
                if (v instanceof SOptionsContainerInterface) {
                    SOptionsContainerInterface soci = (SOptionsContainerInterface) v;
                    soci.setCurOptionSideA();
                    soci.onOptionClicked(mOptionView);
                }
                if (mOnOptionSelected != null)
                    mOnOptionSelected.onOptionSelected(mOptionView);
            }
        }

        public void setOnOptionSelected(SOnOptionSelected onOptionSelected) {
            mOnOptionSelected = onOptionSelected;
        }

        @Override
        public void setToSideA() {
            mOnSideA = true;
        }

        @Override
        public void setToSideB() {
            mOnSideA = false;
        }
    }
}
