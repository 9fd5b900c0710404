package app.album;

import com.velsadex.slib.dialog.SNumberPickerDlg;
import com.velsadex.slib.info.SConfigsBase;

public final class SyncPickerListener implements SNumberPickerDlg.OnEventListener {
    public final MePageFragment page;

    public SyncPickerListener(MePageFragment page) {
        this.page = page;
    }

    @Override
    public final String getDisplayValue(int value) {
        // value must lie within 0..2, the picker range. A larger value throws
        // ArrayIndexOutOfBoundsException.
        return this.page.getString(MePageFragment.SYNC_OPTIONS[value]);
    }

    @Override
    public final String getMessage(int value) {
        return null;
    }

    @Override
    public final void onValueChanged(SNumberPickerDlg dlg, int oldVal, int newVal) {
        // The new value newVal is saved at once. The page refresh is debounced.
        SConfigsBase.setSynchronization(newVal);
        this.page.scheduleRefresh();
    }
}
