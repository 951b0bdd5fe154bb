/*
 * Gives cast fragments a shared cast manager and a listener, registered in onStart through init
 * and removed in onStop, so each started period holds one registration. init builds a fresh
 * consumer, fetches the singleton manager, adds the consumer with false as second argument and
 * asks the manager to stop on disconnect. onStop removes the consumer with true as second
 * argument. Subclasses reach playback through the protected wrappers, which delegate to the
 * manager and expect init to have run.
 */
package it.mediaset.premiumplay.cast.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.google.android.gms.cast.MediaInfo;

import it.mediaset.premiumplay.cast.CastConsumer;
import it.mediaset.premiumplay.cast.CastManager;
import it.mediaset.premiumplay.data.ServerDataManager;

/**
 * A base fragment class for the cast fragments;
 * the manager and the consumer objects are shared here.
 */
public abstract class BaseCastFragment extends Fragment {

    /**
     * Rebuilt on every init call, so onStop removes the instance most recently added by onStart.
     */
    private CastConsumer mCastConsumer;
    private CastManager mCastManager;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }


    @Override
    public void onStart() {
        super.onStart();
        // Registration happens on every start, pairing with the removal in onStop.
        init();
    }




    @Override
    public void onResume() {
        super.onResume();


    }

    @Override
    public void onStop() {
        super.onStop();

        // Covers an onStop without a prior init, or a singleton lookup that returned null.
        if (null != mCastManager && null != mCastConsumer) {
            mCastManager.removeListener(mCastConsumer, true);
        }
    }

    /**
     * Initializes the consumer and the manager objects
     */
    public void init() {
        // The consumer must exist before it is handed to the manager below.
        setupCastListener();

        mCastManager = CastManager.getInstance();
        if (mCastManager != null) {
            mCastManager.addListener(mCastConsumer, false);
            mCastManager.setStopOnDisconnect(true);
        }

    }

    /**
     * These wrappers dereference the manager without a check, so they rely on init having run and
     * found a manager.
     */
    protected String getDeviceName() {
        return mCastManager.getDeviceName();
    }


    protected void pause() {
        mCastManager.pause();
    }

    protected void play() {
        mCastManager.play();
    }

    protected MediaInfo getMediaInfo() {
      return  mCastManager.getMediaInfo();
    }

    /*
     * Creates a listener for cast related notifications; on disconnection the
     * pause state in the data model is reset.
     */
    private void setupCastListener() {
        mCastConsumer = new CastConsumer() {


            @Override
            public void onApplicationDisconnected(int errorCode) {
                super.onApplicationDisconnected(errorCode);
            }

            @Override
            public void onDisconnected() {
                super.onDisconnected();
                // Clears the pause flag in the shared data model so it no longer reports a paused
                // state once the device is gone.
                ServerDataManager.getInstance().getDataModel().setIsInPause(false);
            }

            @Override
            public void onConnectionSuspended(int cause) {
                super.onConnectionSuspended(cause);
            }

            @Override
            public void onConnectivityRecovered() {
                super.onConnectivityRecovered();

            }


        };
    }

}
