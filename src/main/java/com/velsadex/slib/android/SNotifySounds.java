/*
 * Keeps one process-wide SoundPool holding five bundled short sounds and plays them by index.
 * load() must run before play(): it builds the pool once and loads the resources in array order,
 * so mArrSoundId[i] lines up with SOUND_ID_* value i. play() returns silently for an out-of-range
 * id or before load(). stop() acts on the last stream started, and release() drops the pool so
 * that a later load() rebuilds it.
 */
package com.velsadex.slib.android;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.Log;

import com.velsadex.slib.R;

public class SNotifySounds {
    private static final String TAG = "SNotifySounds";
    private static final boolean DEBUG = false;

    public static final int SOUND_ID_ADORABLE = 0;
    public static final int SOUND_ID_CRASH = 1;
    public static final int SOUND_ID_ICE = 2;
    public static final int SOUND_ID_FRESH = 3;
    public static final int SOUND_ID_DING = 4;
    /**
     * Equals the number of entries in NOTIFY_SOUNDS, so valid ids run from 0 to 4.
     */
    public static final int SOUND_ID_MAX = 5;
    private static SNotifySounds sNotifySounds = null;
    private static final int[] NOTIFY_SOUNDS = {R.raw.adorable, R.raw.crash, R.raw.ice, R.raw.fresh, R.raw.ding};
    /**
     * Sample ids returned by SoundPool.load, indexed by the SOUND_ID_* constants.
     */
    private final int[] mArrSoundId = new int[NOTIFY_SOUNDS.length];
    private SoundPool mSoundPool;
    /**
     * Only the most recent stream is remembered, so stop() cannot reach earlier sounds that are
     * still playing.
     */
    private int mPlayingStreamId;

    private SNotifySounds() {
        //nothing to do
    }

    private static void log(String msg) { if (DEBUG) Log.d(TAG, msg); }

    private static SoundPool newSoundPoolBeforeL(int maxStreams) {
        return new SoundPool(maxStreams, AudioManager.STREAM_NOTIFICATION, 0);
    }

    public static SNotifySounds getInstance() {
        if (sNotifySounds == null) {
            sNotifySounds = new SNotifySounds();
        }

        return sNotifySounds;
    }

    public void load(Context context) {

        // Does nothing if a pool already exists, so repeated calls do not reload the samples.
        if (mSoundPool == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                AudioAttributes att = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build();
                // One stream per sound, so all five can sound at the same time.
                mSoundPool = new SoundPool.Builder()
                        .setMaxStreams(NOTIFY_SOUNDS.length)
                        .setAudioAttributes(att)
                        .build();
            } else {
                mSoundPool = newSoundPoolBeforeL(NOTIFY_SOUNDS.length);
            }
            int idx = 0;
            for (int snd : NOTIFY_SOUNDS) mArrSoundId[idx++] = mSoundPool.load(context, snd, 1);

            mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                }
            });
        }
    }

    public void play(int id, float volume) {

        if (id < 0 || id >= NOTIFY_SOUNDS.length) return;
        if (mSoundPool == null) return;
        // Plays at the same volume on both channels, with priority 0, no loop and normal rate; for
        // example, play(SOUND_ID_DING) looks up mArrSoundId[4].
        mPlayingStreamId = mSoundPool.play(mArrSoundId[id], volume, volume, 0, 0, 1f);
        log("Playing sound:" + id);
    }
    public void play(int id) { play(id, 1f); }

    public void release() {

        if (mSoundPool != null) {
            mSoundPool.release();
            // Nulling the pool turns play() and stop() into no-ops until load() runs again.
            mSoundPool = null;
        }
    }

    public void stop() {

        if (mSoundPool == null) return;
        mSoundPool.stop(mPlayingStreamId);
    }
}
