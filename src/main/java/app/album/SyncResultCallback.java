/*
 * Handles the settings upload reply: success is ignored, an access-denied error saves a newly
 * built account without loading it first, and no parse class is given.
 */
package app.album;

import com.velsadex.slib.info.SUserAcc;
import com.velsadex.slib.utils.SHttpApi;

public final class SyncResultCallback implements SHttpApi.Callback {

    @Override
    public final void onDone(SHttpApi.Resp resp) {}

    @Override
    public final void onError(int code, String msg) {
        if (code == SHttpApi.ERR_ACCESS_DENIED) {
            SUserAcc userAcc = new SUserAcc();
            userAcc.save();
        }
    }

    @Override
    public final Class getParseClass() {
        return null;
    }

}
