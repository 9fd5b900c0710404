package com.velsadex.slib.activity;

/**
 * Kind 0 calls the target activity's doRecreate; every other kind calls the target controller's
 * checkReady. The target must match the kind, or the cast throws.
 */
public final class DispatchRunnable implements Runnable {

    public final int kind;

    public final Object target;

    public DispatchRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                ((SActivityBase) this.target).doRecreate();
                return;
            default:
                ((SAdControllerBase) this.target).checkReady();
                return;
        }
    }
}
