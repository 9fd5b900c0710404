package app.album;

import com.velsadex.slib.dialog.SNumberPickerDlg;
import com.velsadex.slib.info.SConfigsBase;

public final class SyncPickerListener implements SNumberPickerDlg.OnEventListener {
    public final MePageFragment page;

    public SyncPickerListener(MePageFragment mePageFragment) {
        this.page = mePageFragment;
    }

    @Override
    public final String getDisplayValue(int i) {
        // i must lie within 0..2, the picker range. A larger value throws
        // ArrayIndexOutOfBoundsException.
        return this.page.getString(MePageFragment.SYNC_OPTIONS[i]);
    }

    @Override
    public final String getMessage(int i) {
        return null;
    }

    @Override
    public final void onValueChanged(SNumberPickerDlg sNumberPickerDlg, int i, int i2) {
        // The new value i2 is saved at once. The page refresh is debounced.
        SConfigsBase.setSynchronization(i2);
        this.page.scheduleRefresh();
    }
}
