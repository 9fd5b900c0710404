/*
 * Collects the bytes of a chosen restore file for SBackupRestoreTask, then asks for the backup
 * code. Each read uses the task's shared mBuf, and each chunk is appended to the task's mCont.
 * When the storage closes, the code entry dialog opens; dispatchRestoredCode runs doRestore on the
 * collected bytes.
 */
package com.velsadex.slib.platform;

import com.velsadex.slib.android.SStorage;

import java.util.Arrays;

class RestoreEventHandler extends SStorage.EventHandler {
    public final SBackupRestoreTask outer;

    public RestoreEventHandler(SBackupRestoreTask outer) {
        super();
        this.outer = outer;
    }

    private void handleRestoredCode(String code) {
        outer.doRestore(code);
    }

    @Override
    public byte[] getReadBuffer() {
        SBackupRestoreTask.log("getReadBuffer");
        return outer.mBuf;
    }

    @Override
    public void onClosed(SStorage caller) {
        super.onClosed(caller);
        SBackupRestoreTask.showBackupCodeInputDlg(outer.mHost, new SyncCallback(this));
    }

    @Override
    public void onReadBytes(byte[] buffer, int size) {
        SBackupRestoreTask.log("onReadBytes " + size);
        if (buffer == null || size <= 0)
            return;
        // On the first chunk, mCont is still null (restore() clears it), so a new array of exactly
        // size bytes is made.
        if (outer.mCont == null) {
            outer.mCont = new byte[size];
            System.arraycopy(buffer, 0, outer.mCont, 0, size);
            return;
        }

        // The array grows by copying. With 2048 bytes held and a 500-byte chunk, the new array is
        // 2548 long and the chunk lands at offset 2048.
        int oldLength = outer.mCont.length;
        byte[] bufferCopy = Arrays.copyOf(outer.mCont, outer.mCont.length + size);
        outer.mCont = bufferCopy;
        System.arraycopy(buffer, 0, bufferCopy, oldLength, size);
    }

    public static void dispatchRestoredCode(RestoreEventHandler handler, String code) {
        handler.handleRestoredCode(code);
    }
}
