/*
 * Obtains one position fix for an activity host and looks up its street address, reporting
 * progress through a state code and an optional EventHandler callback. start first checks that a
 * GPS or network provider is enabled and that location permission is granted. It then arms a
 * timeout and registers mLocationListener with the best enabled provider. The first acceptable fix
 * cancels the timeout, unregisters the listener and hands the coordinates to WorkerTask on a
 * background HandlerThread. A found address goes back through LocHandler, which sets
 * STATE_LOC_UPDATED; a failed lookup or an expired timeout runs stop with ERR_TIME_OUT.
 */
package com.velsadex.slib.ad.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.android.SPermissions;
import com.velsadex.slib.core.SHandler;

import java.lang.ref.WeakReference;
import java.util.List;

/*
* Manifest requirement:
* <uses-permission android:name="android.permission.ACCESS_COARSE_LOCATION" />
* <uses-permission android:name="android.permission.ACCESS_FINE_LOCATION" />
* */
public class SLocation {
    private static final boolean DEBUG = true;

    /**
     * State codes returned by getState and passed to EventHandler.onStateChanged; getLocInfo picks
     * its text from them and treats any unmatched value like STATE_IDLE_NO_UPD.
     */
    public static final int STATE_IDLE_NO_UPD = 0;
    public static final int STATE_LOCATING = 1;
    public static final int STATE_LOC_UPDATED = 2;
    public static final int STATE_LOC_DISABLED = 3;

    /**
     * The only nonzero error code; stop passes mLastErrCode along, so a stop after a timeout
     * reports 1 while a plain stop after start reports 0.
     */
    private static final int ERR_TIME_OUT = 1;

    /**
     * Message what value sent from WorkerTask to LocHandler once mAddress has been stored.
     */
    private static final int MSG_LOC_UPDATED = 1;

    private final SActivityBase mHost;

    private Location mLocation;
    private Address mAddress;
    /**
     * Copied from mLocation only when the address lookup succeeds, so it keeps its previous value
     * (0 at first) until then.
     */
    private float mAccuracy;
    private int mState;
    private int mTimeoutMax = LOCATING_DEFAULT_TIME_OUT; //default 7.5 min.
    /**
     * When true, fixes less accurate than MIN_ACCURACY are ignored and fine-location permission is
     * checked; every start call overwrites it.
     */
    private boolean mFineLocOnly = true;
    private int mLastErrCode = 0;
    private Handler mWorkerHandler;
    private Runnable mWorkerTask;
    private HandlerThread mWorkerThread;
    private LocationManager mLocationManager;
    private final LocHandler mLocHandler;
    /**
     * Replaced on each permitted start to carry the timeout runnable; WorkerTask also posts lookup
     * failures to it.
     */
    private Handler mHandler;
    private EventHandler mEventHandler;
    public interface EventHandler {
        void onStateChanged(int state, int errCode);
    }
    /**
     * Receives MSG_LOC_UPDATED from the geocoding thread and publishes the result; the weak
     * reference does not keep the SLocation alive, and a message arriving after it is gone is
     * dropped.
     */
    public static class LocHandler extends SHandler {
        private final WeakReference<SLocation> mRef;
        public LocHandler(SLocation loc) {
            mRef = new WeakReference<>(loc);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mRef == null) return;
            SLocation loc = mRef.get();
            if (loc == null) return;
            switch (msg.what) {
                case MSG_LOC_UPDATED: {
                    // mLocation is set by the listener before updateAddress runs, so it holds the
                    // accepted fix here.
                    loc.mAccuracy = loc.mLocation.getAccuracy();
                    loc.mState = STATE_LOC_UPDATED;
                    if (loc.mEventHandler != null) {
                        loc.mEventHandler.onStateChanged(loc.mState, 0);
                    }
                    break;
                }
            }
        }
    }
    /**
     * Runs on mWorkerThread: asks Geocoder for up to three addresses at the captured coordinates
     * and keeps the first, writing mAddress of the enclosing instance directly before signalling
     * LocHandler. An empty result or any exception instead posts the timeout runnable, so the
     * attempt ends through stop with ERR_TIME_OUT.
     */
    public class WorkerTask implements Runnable {
        private final WeakReference<SLocation> mRef;
        private final double mLat, mLng;
        public WorkerTask(SLocation loc, double lat, double lng) {
            mRef = new WeakReference<>(loc);
            mLat = lat;
            mLng = lng;
        }

        @Override
        public void run() {
            SLocation loc = mRef.get();
            Geocoder geocoder = new Geocoder(mHost);
            try {
                List<Address> addresses = geocoder.getFromLocation(mLat, mLng, 3);
                if (addresses != null && addresses.size() > 0) {
                    mAddress = addresses.get(0);
                    log("address " + mAddress);
                    Message.obtain(loc.mLocHandler, MSG_LOC_UPDATED, 0, 0).sendToTarget();
                } else {
                    mHandler.post(mRunnableTimeout);
                }
            } catch (Exception e) {
                log("Exception: " + e.getMessage());
                mHandler.post(mRunnableTimeout);
            }
        }
    }

    public SLocation(SActivityBase host) {
        mHost = host;
        mState = STATE_IDLE_NO_UPD;
        mLocHandler = new LocHandler(this);
    }

    /**
     * Returns true when either the GPS or the network provider is enabled, so a device with only
     * network location still counts as open; start uses it as its first gate.
     */
    public static boolean gpsIsOpen(Context context) {
        LocationManager locationManager = (LocationManager) context
                .getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        log("gps " + gps);
        log("network " + network);
        return gps || network;
    }

    private static final String TAG = "SLocation";
    private static void log(String s) {
        Log.i(TAG, s);
    }

    private static final float MIN_ACCURACY = 100.f;
    /**
     * 1000 ms × 30 × 15 = 450000 ms, i.e. 7.5 minutes.
     */
    private static final int LOCATING_DEFAULT_TIME_OUT = 1000 * 30 * 15; //7.5min
    /**
     * Passed to requestLocationUpdates as a 1 ms minimum interval and a 1 m minimum distance, the
     * smallest nonzero filters.
     */
    private static final int LOCATING_MIN_INTERVAL = 1;
    private static final int LOCATING_MIN_DISTANT = 1;
    /**
     * Shared failure path: it runs from the delayed post in start or is posted at once by
     * WorkerTask. It records ERR_TIME_OUT before calling stop, so listeners receive that code
     * along with STATE_IDLE_NO_UPD.
     */
    private final Runnable mRunnableTimeout = new Runnable() {
        @Override
        public void run() {
            log("mRunnableTimeout " + (mHandler == null));
            mLastErrCode = ERR_TIME_OUT;
            stop();
        }
    };

    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            log("onLocationChanged " + location);
            log("getAccuracy " + location.getAccuracy());
            // In fine-only mode a 150 m fix is ignored and the listener keeps waiting, while an 80
            // m fix is accepted; with fineLocOnly false every fix is accepted.
            if (!mFineLocOnly || location.getAccuracy() <= MIN_ACCURACY) {
                mHandler.removeCallbacks(mRunnableTimeout);
                mLocation = location;
                // Unregistering after the first accepted fix keeps later fixes from starting more
                // lookups; this step is skipped when permission is no longer held.
                if (SPermissions.hasLocationPermission(mHost, mFineLocOnly)) {
                    if (mLocationManager != null)
                        mLocationManager.removeUpdates(mLocationListener);
                }
                updateAddress();
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            log("onProviderEnabled");
        }

        @Override
        public void onProviderEnabled(String provider) {
            log("onProviderEnabled");
        }
    };

    /**
     * The disabled-provider check comes first, then the permission check; without permission the
     * method returns with state and callbacks unchanged. The timeout is armed before provider
     * selection, so if no provider is found or requestLocationUpdates throws, the timeout still
     * ends the attempt with ERR_TIME_OUT.
     */
    @SuppressLint("MissingPermission")
    public void start(EventHandler eventHandler, int timeoutMax, boolean fineLocOnly) {
        log("start locating");
        mEventHandler = eventHandler;

        // A timeoutMax of 0 or less keeps the previous value, which is 450000 ms at first.
        if (timeoutMax > 0)
            mTimeoutMax = timeoutMax;

        // Cleared so that the stop ending this attempt reports only its own error.
        mLastErrCode = 0;

        mFineLocOnly = fineLocOnly;

        boolean gpsOn = gpsIsOpen(mHost);
        log("GPS ON " + gpsOn);
        if (!gpsOn) {
            // Reported with error code 0; the state stays STATE_LOC_DISABLED until the next start
            // or stop.
            mState = STATE_LOC_DISABLED;
            if (mEventHandler != null) mEventHandler.onStateChanged(mState, 0);
            return;
        }

        if (SPermissions.hasLocationPermission(mHost, mFineLocOnly)) {
            mState = STATE_LOCATING;
            if (mEventHandler != null) mEventHandler.onStateChanged(mState, 0);

            // Cancels a timeout left over from an earlier start before the handler is replaced;
            // otherwise that old post could stop this new attempt.
            if (mHandler != null) mHandler.removeCallbacks(mRunnableTimeout);
            mHandler = new SHandler();
            mHandler.postDelayed(mRunnableTimeout, mTimeoutMax);

            mLocationManager = (LocationManager) mHost.getSystemService(Context.LOCATION_SERVICE);
            Criteria criteria = new Criteria();
            if (mFineLocOnly)
                criteria.setAccuracy(Criteria.ACCURACY_FINE);
            else
                criteria.setAccuracy(Criteria.ACCURACY_COARSE);
            criteria.setAltitudeRequired(false);
            criteria.setBearingRequired(false);
            criteria.setCostAllowed(true);
            criteria.setPowerRequirement(Criteria.POWER_LOW);
            // With enabledOnly true, getBestProvider returns null when no enabled provider fits
            // the criteria; then no updates are requested and only the timeout can end the
            // attempt.
            String provider = mLocationManager.getBestProvider(criteria, true);
            log("provider: get best provider, enabled only...");
            if (provider != null) {
                log("provider: provider is ready");
                try {
                    mLocationManager.requestLocationUpdates(provider, LOCATING_MIN_INTERVAL, LOCATING_MIN_DISTANT, mLocationListener);
                } catch (Exception e) {
                    log("provider: Exception: " + e);
                }
            }
        }
    }

    /**
     * Defaults fineLocOnly to true, so only fixes accurate to 100 m or better are accepted.
     */
    public void start(EventHandler eventHandler, int timeoutMax) {
        start(eventHandler, timeoutMax, true);
    }

    /**
     * Undoes whatever start and updateAddress set up: the pending timeout, the queued WorkerTask
     * and its thread, and the listener registration. It then reports STATE_IDLE_NO_UPD with the
     * last error code.
     */
    public void stop() {
        log("stop locating");
        if (mHandler != null) mHandler.removeCallbacks(mRunnableTimeout);

        if (mWorkerHandler != null) {
            mWorkerHandler.removeCallbacks(mWorkerTask);
            mWorkerHandler = null;
        }
        if (mWorkerThread != null) {
            // quitSafely ends the looper after messages already due are handled; clearing the
            // field makes the next updateAddress start a new thread.
            mWorkerThread.quitSafely();
            mWorkerThread = null;
        }

        if (mHost != null && SPermissions.hasLocationPermission(mHost, mFineLocOnly)) {
            if (mLocationManager != null)
                mLocationManager.removeUpdates(mLocationListener);
        }

        mState = STATE_IDLE_NO_UPD;
        if (mEventHandler != null) mEventHandler.onStateChanged(mState, mLastErrCode);
    }

    /**
     * Reuses mWorkerThread if it exists but builds a new Handler and WorkerTask each time,
     * capturing the current coordinates; a null mLocation does nothing.
     */
    private void updateAddress() {
        if (mLocation != null) {
            if (mWorkerThread == null) {
                mWorkerThread = new HandlerThread("QueryAddressTask");
                mWorkerThread.start();
            }
            mWorkerHandler = new Handler(mWorkerThread.getLooper());
            mWorkerTask = new WorkerTask(this, mLocation.getLatitude(), mLocation.getLongitude());
            mWorkerHandler.post(mWorkerTask);
        }
    }

    public float getAccuracy() {
        return mAccuracy;
    }

    public int getState() {
        return mState;
    }

    /**
     * The name getters return empty text before any address is stored; after that they pass the
     * Address values through, and those may be null.
     */
    public String getCityName() {
        if (mAddress != null) {
            return mAddress.getLocality();
        }
        return "";
    }

    public String getProvinceName() {
        if (mAddress != null) {
            return mAddress.getAdminArea();
        }
        return "";
    }

    public String getCountryName() {
        if (mAddress != null) {
            return mAddress.getCountryName();
        }
        return "";
    }

    public String getFeatureName() {
        if (mAddress != null) {
            return mAddress.getFeatureName();
        }
        return "";
    }

    //{C}: country, {T}: city, {P}: province, {F}: feature
    public String getLocInfo(String format) {
        // Fills the format only in STATE_LOC_UPDATED, e.g. "{T}, {C}" becomes the city and
        // country, with null parts replaced by empty text. Other states return a fixed resource
        // string, and the idle state shows the failure text when the last attempt ended with an
        // error.
        if (mHost == null) return "";

        String s;

        switch (mState) {
            case STATE_LOC_UPDATED: {
                if (format != null && !format.isEmpty()) {
                    String country = getCountryName();
                    // Each placeholder is replaced in the previous result, so inserted text that
                    // itself contains a later placeholder such as {P} would be replaced too.
                    s = format.replace("{C}", country == null ? "" : country);

                    String province = getProvinceName();
                    s = s.replace("{P}", province == null ? "" : province);

                    String city = getCityName();
                    s = s.replace("{T}", city == null ? "" : city);

                    String feature = getFeatureName();
                    s = s.replace("{F}", feature == null ? "" : feature);
                } else {
                    s = "";
                }
                break;
            }

            case STATE_LOCATING: {
                s = mHost.getString(R.string.slib_loc_locating);
                break;
            }

            case STATE_LOC_DISABLED: {
                s = mHost.getString(R.string.slib_loc_disabled);
                break;
            }

            default: {
                //STATE_IDLE_NO_UPD
                if (mLastErrCode == 0)
                    s = mHost.getString(R.string.slib_loc_open_service);
                else
                    s = mHost.getString(R.string.slib_loc_locate_fail);

                break;
            }
        }
        return s;
    }

}
