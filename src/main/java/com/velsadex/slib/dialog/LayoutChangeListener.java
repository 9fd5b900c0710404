/*
 * Shared layout-change listener for four widgets: the kind picks how owner and target are cast and
 * which handler receives the full set of new and old bounds. Target is typed as KeyEvent.Callback
 * because both Dialog and View implement it, so one field can hold either.
 */
package com.velsadex.slib.dialog;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;

import com.velsadex.slib.widget.SShadowView;
import com.velsadex.slib.widget.chart.SLineChart;
import com.velsadex.slib.widget.listview.SListView;

public final class LayoutChangeListener implements View.OnLayoutChangeListener {
    public final KeyEvent.Callback target;
    public final Object owner;
    public final int kind;

    public LayoutChangeListener(Object owner, KeyEvent.Callback target, int kind) {
        this.target = target;
        this.owner = owner;
        this.kind = kind;
    }

    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Kinds 0 and 1 expect a Dialog target and kind 2 a View. Any other kind, such as 3,
        // expects an SListView target with an SLineChart owner; a mismatch throws
        // ClassCastException.
        switch (this.kind) {
            case 0:
                SDialogBase.invokeLayoutChange((SDialogBase)this.owner, (Dialog)this.target, view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
                break;
            case 1:
                ((SOptionMenu)this.owner).handleLayoutChange((Dialog)this.target, view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
                break;
            case 2:
                SShadowView.dispatchSetTargetLayout((SShadowView)this.owner, (View)this.target, view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
                break;
            default:
                SLineChart.onLayoutChange((SLineChart)this.owner, (SListView)this.target, view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
        }

    }
}
