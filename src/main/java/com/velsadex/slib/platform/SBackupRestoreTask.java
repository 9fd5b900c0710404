/*
 * Backs up and restores the app's data tables through a file the user picks, driven by a chain of
 * prompt windows. Backup asks the data controller for table names, then fills the file chunk by
 * chunk: a tab-prefixed label line for each non-empty table, followed by its rows, each encrypted
 * with a newly made backup code, one per line. Restore reads the whole file into memory, asks for
 * the code, decrypts each table section and writes it back. The public static dispatch methods
 * forward dialog results to private handlers. Every prompt shares mPromptWindow, so each one
 * resets its buttons and close listener before opening.
 */
package com.velsadex.slib.platform;

import android.net.Uri;
import android.view.ViewGroup;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.android.SStorage;
import com.velsadex.slib.business.DispatchListener;
import com.velsadex.slib.dialog.SInputCodeDlg;
import com.velsadex.slib.dialog.SOptionMenu;
import com.velsadex.slib.info.SConfigsBase;
import com.velsadex.slib.login.MiscCallbacks;
import com.velsadex.slib.utils.SEncryption;
import com.velsadex.slib.utils.SText;
import com.velsadex.slib.widget.SPromptWindow;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class SBackupRestoreTask {
    private static final String      TAG = "SBackupRestoreTask";
    private static final boolean     DEBUG = false;

    /**
     * Backups are created as text files, but restore accepts a file of any type.
     */
    private static final String      DB_BACKUP_FILE_MIME = "text/*";
    private static final String      DB_RESTORE_FILE_MIME = "*/*";

    /**
     * doRestore rejects any entered code whose length differs from this, and the code input dialog
     * is given the same length.
     */
    private static final int         BACKUP_CODE_LENGTH = 16;
    /**
     * This is the most rows fetched from one table per write chunk. A table of 2500 rows gives
     * chunks of 1000, 1000 and 500, then one empty fetch that moves on to the next table.
     */
    private static final int         BACKUP_PACKAGE_SIZE = 1000;

    /**
     * The backup file is named after the package; for example, package a.b gives a.b.bkp.txt.
     */
    private String getValidFileName() {
        return mHost.getApplicationInfo().packageName + ".bkp.txt";
    }

    public interface EventHandler {
        void onRestoreDone(SActivityBase host);
    }

    /**
     * mHost is package-visible so RestoreEventHandler can open the code dialog on it.
     */
    final SActivityBase mHost;
    private final SStorage mStorage;
    private final SDCBase mDc;
    private final EventHandler mEventHandler;

    private SPromptWindow mPromptWindow;

    /**
     * These are the table names for the running backup. mTblIndex is the current table (-1 before
     * the first chunk) and mStart is the row offset within it.
     */
    private List<String> mTables;
    private int mTblIndex = 0;
    private int mStart = 0;

    public SBackupRestoreTask(SActivityBase host, ViewGroup extView, SDCBase dc, EventHandler eventHandler) {
        mHost = host;
        mStorage = new SStorage(host, extView);
        mDc = dc;
        mEventHandler = eventHandler;
    }

    /**
     * Items go in a fixed order: backup, restore, optional migrate, then the saved code when one
     * exists. handleBackupDialogChoice relies on that order. The height is the items' dp height
     * rounded to nearest, plus 30.
     */
    public void openBackupDialog(boolean bSupportMigratePics) {
        ArrayList<SOptionMenu.Item> items = new ArrayList<>();

        SOptionMenu.Item item = new SOptionMenu.Item(R.string.slib_backup);
        item.font(15);
        items.add(item);

        item = new SOptionMenu.Item(R.string.slib_restore);
        item.font(15);
        items.add(item);

        if (bSupportMigratePics) {
            item = new SOptionMenu.Item(R.string.slib_migrate_pictures);
            item.font(15);
            items.add(item);
        }

        if (mHost != null) {
            if (mPromptWindow == null)
                mPromptWindow = new SPromptWindow(mHost);

            String code = SConfigsBase.getLastBackupCode();
            if (!code.isEmpty()) {
                item = new SOptionMenu.Item(mHost.getString(R.string.slib_backup_code) + code);
                item.font(15);
                items.add(item);
            }

            String title = mHost.getString(R.string.slib_backup_and_restore);
            int height = (int)(SOptionMenu.getItemsHeightDp(items.size(), title) + 0.5f) + 30;
            SOptionMenu.showDialog(mHost, title, items, height, new DispatchListener(this, bSupportMigratePics));
        }
    }

    public static void dispatchBackupDialogChoice(SBackupRestoreTask task, boolean migratePicChoices, int index, int item) {
        task.handleBackupDialogChoice(migratePicChoices, index, item);
    }

    /**
     * Index 2 means migrate only when that item was added. Otherwise the last index (2, or 3 with
     * migrate) is the saved-code item, which opens the code prompt with the Clear button.
     */
    private void handleBackupDialogChoice(boolean bSupportMigratePics, int index, int item) {
        log("button: " + index + ", " + item);
        if (index == 0)
            showBackupInfo();
        else if (index == 1)
            showRestoreInfo();
        else if (bSupportMigratePics && index == 2)
            migratePics();
        else
            showBackupCode(mHost, true, mPromptWindow);
    }

    /**
     * Lifecycle calls are passed on to the storage helper.
     */
    public void onDestroy() {
        if (mStorage != null)
            mStorage.onDestroy();
    }

    public void onPause() {
        if (mStorage != null)
            mStorage.onPause();
    }

    /**
     * Returns true when back closed an open prompt, so the caller should not act on back itself.
     */
    public boolean onBackPressed() {
        if (mPromptWindow != null && mPromptWindow.isShowing()) {
            mPromptWindow.close();
            return true;
        }
        return false;
    }

    private void showBackupInfo() {
        if (mHost != null) {
            if (mPromptWindow == null)
                mPromptWindow = new SPromptWindow(mHost);
            mPromptWindow.setupButtons(mHost.getString(R.string.slib_continue), 0, "", 0);
            mPromptWindow.setOnWindowClosed(new TaskCloseListener(this, 2));
            mPromptWindow.open(0, mHost.getString(R.string.slib_backup), mHost.getString(R.string.slib_backup_info));
        }
    }

    public static void dispatchBackupInfoChoice(SBackupRestoreTask task, int which) {
        task.handleBackupInfoChoice(which);
    }

    /**
     * Only result 1 from the backup info prompt starts backup().
     */
    private void handleBackupInfoChoice(int which) {
        if (which == 1)
            backup();
    }

    /**
     * Resets the row offset, then creates the file. getWriteBytes supplies its content, and on
     * close the finished prompt shows the code used.
     */
    private void backup() {
        mStart = 0;
        if (mHost != null) {
            mTables = mDc.backupTables();
            mTblIndex = -1;
            String fileName = getValidFileName();
            mStorage.createFile(DB_BACKUP_FILE_MIME, fileName, new FileEventHandler() {
                @Override
                public byte[] getWriteBytes(int index) {
                    if (mDc == null)
                        return null;

                    if (mTblIndex >= mTables.size())
                        return null;
                    String code;
                    if (mTblIndex < 0)
                        code = SConfigsBase.newBackupCode();
                    else
                        code = SConfigsBase.getLastBackupCode();
                    log("code: " + code);

                    String table = "";
                    List<String> list = null;
                    boolean bLabel = false;
                    if (mTblIndex < 0) {
                        mTblIndex = 0;
                        bLabel = true;
                    }

                    // Skip empty tables; a table label is written only when a new table starts
                    while (mTblIndex < mTables.size()) {
                        String name = mTables.get(mTblIndex);
                        // A null or empty table name ends the backup at this table.
                        if (name == null || name.isEmpty())
                            return null;
                        if (bLabel)
                            table = name;

                        list = mDc.backup(name, mStart, BACKUP_PACKAGE_SIZE);
                        if (list != null && list.size() > 0)
                            break;

                        mTblIndex ++;
                        mStart = 0;
                        bLabel = true;
                    }

                    // The label line is a tab plus the name, which doRestore detects with
                    // startsWith("\t").
                    if (table != null && !table.isEmpty())
                        table = "\t" + table + "\n";

                    if (list != null) {
                        StringBuilder sb = new StringBuilder(table);
                        for (String s : list) {
                            sb.append(SEncryption.encryptBase64(s, code));
                            sb.append("\n");
                        }
                        // Advances the offset so the next call fetches the following rows of the
                        // same table.
                        mStart += list.size();

                        try {
                            return sb.toString().getBytes(StandardCharsets.UTF_8);
                        } catch (Exception e) {
                            log("Exception: " + e.getMessage());
                        }
                    }

                    return null;
                }

                @Override
                public void onClosed(SStorage storage) {
                    super.onClosed(storage);
                    // Passing false picks the OK button and the backup-done message.
                    showBackupCode(mHost, false, mPromptWindow);
                }
            });
        }
    }

    public static void dispatchBackupCodeChoice(boolean newBackupCode, SActivityBase host, SPromptWindow promptWindow, int which) {
        handleBackupCodeChoice(newBackupCode, host, promptWindow, which);
    }

    /**
     * Button 1 only matters when the prompt came from the menu (Clear), where it asks for
     * confirmation. Button 2 copies the stored code to the clipboard.
     */
    private static void handleBackupCodeChoice(boolean newBackupCode, SActivityBase host, SPromptWindow promptWindow, int which) {
        if (which == 1) {
            if (newBackupCode)
                confirmClearBackupCode(host, promptWindow);
        } else if (which == 2)
            SText.setClipboard(host, SConfigsBase.getLastBackupCode());
    }

    /**
     * newBackupCode is true when the prompt is opened from the menu's code item and false after a
     * finished backup. It chooses Clear or OK and the message; the title shows the stored code.
     */
    private static void showBackupCode(SActivityBase host, boolean newBackupCode, SPromptWindow promptWindow) {
        if (host != null) {
            promptWindow.setupButtons(host.getString(newBackupCode ? R.string.slib_clear : R.string.slib_ok), 1,
                    host.getString(R.string.slib_copy), 0);
            promptWindow.setOnWindowClosed(new BackupCloseListener(host, newBackupCode, promptWindow));
            String message = host.getString(newBackupCode ? R.string.slib_backup_code_msg : R.string.slib_backup_done);
            promptWindow.open(0, host.getString(R.string.slib_backup_code) + SConfigsBase.getLastBackupCode(), message);
        }
    }

    private static void confirmClearBackupCode(SActivityBase host, SPromptWindow promptWindow) {
        if (host != null) {
            promptWindow.setupButtons(host.getString(R.string.slib_ok), 1,
                    host.getString(R.string.slib_cancel), 0);
            promptWindow.setOnWindowClosed(new MiscCallbacks(2));
            promptWindow.open(0, host.getString(R.string.slib_clear_backup_question), null);
        }
    }

    public static void dispatchConfirmClearChoice(int which) {
        handleConfirmClearChoice(which);
    }

    /**
     * Confirming stores an empty code, which hides the code item the next time openBackupDialog
     * runs.
     */
    private static void handleConfirmClearChoice(int which) {
        if (which == 1)
            SConfigsBase.setLastBackupCode("");
    }

    /**
     * mCont is emptied first so bytes from an earlier restore are not mixed in;
     * RestoreEventHandler then fills it.
     */
    private void restore() {
        mCont = null;
        mStorage.openFile(DB_RESTORE_FILE_MIME, new RestoreEventHandler(this));
    }

    /**
     * mBuf is the buffer handed to storage for each read; mCont holds all bytes read so far.
     */
    final byte[]                    mBuf = new byte[2048];
    byte[]                          mCont;

    /**
     * Shows the code error prompt when the code is missing, is not 16 characters long, or nothing
     * was read. A read of zero bytes leaves mCont null. A file holding only newlines splits into
     * an empty array and also fails.
     */
    final void doRestore(String code) {
        if (code == null || code.length() != BACKUP_CODE_LENGTH || mCont == null) {
            showBackupCodeError();
            return;
        }

        String s = new String(mCont, StandardCharsets.UTF_8);
        String[] arr = s.split("\n");
        if (arr.length <= 0) {
            showBackupCodeError();
            return;
        }

        // Each table starts with a "\t" label line followed by its encrypted rows
        int i = 0;
        // Each outer pass handles one table section. Lines before the first label are skipped. The
        // next label breaks the inner loop with i still on it, so the next pass starts from that
        // label. Rows that fail to decrypt are dropped.
        while (i < arr.length) {
            String tbl = "";
            // Sized to all remaining lines, so it can hold every row of this section.
            String[] arrRes = new String[arr.length - i];
            int start = 0;
            int k = 0;
            for (; i < arr.length; i ++) {
                log("[" + i + "] " + arr[i]);
                if (arr[i].startsWith("\t")) {
                    if (!tbl.isEmpty())
                        break;
                    tbl = arr[i].substring(1);
                    start = i + 1;
                } else if (!tbl.isEmpty()) {
                    String str = SEncryption.decryptBase64(arr[i], code);
                    if (str == null)
                        log("Error at " + i + " " + code);
                    else {
                        log("OK at " + i + " " + k + ": " + str);
                        arrRes[k++] = str;
                    }
                }
            }

            log("===> k is " + k);
            // More than 10% of the section's row lines must decrypt. With 50 lines the limit is 5,
            // so 6 are needed; with 9 lines the limit is 0, so 1 is enough. A section with no
            // label or no rows always fails here. Tables written in earlier passes stay written
            // when a later section fails.
            if (k <= (i - start) * 10 / 100) {
                showBackupCodeError();
                return;
            }

            log("===> table is " + tbl);
            log("=============");

            if (!tbl.isEmpty()) {
                String[] arr_r = new String[k];
                System.arraycopy(arrRes, 0, arr_r, 0, k);
                log("arrRes: " + k);
                if (mDc != null) {
                    // The table is cleared before its decrypted rows are passed to restore.
                    mDc.clearAll(tbl);
                    mDc.restore(tbl, arr_r);
                }
            }
        }

        showRestoreDone();
    }

    private void showBackupCodeError() {
        if (mHost != null) {
            if (mPromptWindow == null)
                mPromptWindow = new SPromptWindow(mHost);
            mPromptWindow.setupButtons(mHost.getString(R.string.slib_ok), 0, "", 0);
            mPromptWindow.setOnWindowClosed(new MiscCallbacks(1));
            mPromptWindow.open(0, mHost.getString(R.string.slib_backup_code_error), mHost.getString(R.string.slib_backup_code_error_note));
        }
    }

    public static void dispatchBackupCodeErrorChoice(int which) {
        // noop
    }

    private void showRestoreInfo() {
        if (mHost != null) {
            if (mPromptWindow == null)
                mPromptWindow = new SPromptWindow(mHost);
            mPromptWindow.setupButtons(mHost.getString(R.string.slib_continue), 0, "", 0);
            mPromptWindow.setOnWindowClosed(new TaskCloseListener(this, 1));
            mPromptWindow.open(0, mHost.getString(R.string.slib_restore), mHost.getString(R.string.slib_restore_info));
        }
    }

    public static void dispatchRestoreInfoChoice(SBackupRestoreTask task, int which) {
        task.handleRestoreInfoChoice(which);
    }

    private void handleRestoreInfoChoice(int which) {
        if (which == 1)
            restore();
    }

    private void migratePics() {
    }

    private void showRestoreDone() {
        if (mHost != null) {
            if (mPromptWindow == null)
                mPromptWindow = new SPromptWindow(mHost);
            mPromptWindow.setupButtons(mHost.getString(R.string.slib_ok), 0, "", 0);
            mPromptWindow.setOnWindowClosed(new TaskCloseListener(this, 0));
            mPromptWindow.open(0, mHost.getString(R.string.slib_restore_done), null);
        }
    }

    public static void dispatchRestoreDoneChoice(SBackupRestoreTask task, int which) {
        task.handleRestoreDoneChoice(which);
    }

    /**
     * Any button reports completion to the constructor's EventHandler, when one was given.
     */
    private void handleRestoreDoneChoice(int which) {
        if (mEventHandler != null)
            mEventHandler.onRestoreDone(mHost);
    }

    /**
     * Asks for the backup code with the input length set to BACKUP_CODE_LENGTH. Nothing is shown
     * without an activity.
     */
    static void showBackupCodeInputDlg(SActivityBase activity, SInputCodeDlg.EventHandler eventHandler) {
        if (activity == null)
            return;
        SInputCodeDlg.showDialog(activity, activity.getString(R.string.slib_input_backup_code),
                activity.getString(R.string.slib_backup_code_hint),
                BACKUP_CODE_LENGTH, eventHandler);
    }

    static void log(String msg) {
    }

    /**
     * This is the base for the anonymous writer in backup(). Its private constructor lets only
     * code inside SBackupRestoreTask subclass it, and its overrides only call
     * SStorage.EventHandler.
     */
    public static class FileEventHandler extends SStorage.EventHandler {
        private FileEventHandler() {
        }

        @Override
        public void onClosed(SStorage storage) {
            super.onClosed(storage);
        }

        @Override
        public void onError(SStorage storage, Uri uri) {
            super.onError(storage, uri);
        }

        @Override
        public void onOpened(SStorage storage, Uri uri) {
            super.onOpened(storage, uri);
        }
    }
}
