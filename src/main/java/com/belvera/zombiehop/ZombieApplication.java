/*
 * Keeps one looping background track shared across the app and hands out cached analytics
 * trackers. Callers toggle playback with startMusic and stopMusic. onPause and onResume are plain
 * methods, not Application callbacks, so callers must invoke them to pause and resume the shared
 * player.
 */
package com.belvera.zombiehop;

import android.app.Application;
import android.content.res.Configuration;
import android.media.MediaPlayer;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class ZombieApplication extends Application {
    private MediaPlayer music;
    private boolean musicEnabled = false;
    /**
     * Set only by onPause, so onResume restarts only playback that onPause paused.
     */
    private boolean musicPaused;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public boolean musicEnabled() {
        return musicEnabled;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if (musicEnabled) {
            music = MediaPlayer.create(this, R.raw.brains_mixdown);
            music.setLooping(true);
            music.start();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    public void startMusic() {
        musicEnabled = true;
        // Releases any earlier player before creating a new one, so repeated calls never leave two
        // tracks playing.
        if (music != null) music.release();
        music = MediaPlayer.create(this, R.raw.brains_mixdown);
        music.setLooping(true);
        music.start();
    }

    public void stopMusic() {
        musicEnabled = false;
        // A paused player reports isPlaying as false, so musicPaused is checked as well, letting
        // stop still reach a paused track.
        if (music != null && (music.isPlaying() || musicPaused)) {
            music.stop();
        }
    }

    public void onPause() {
        if (musicEnabled && music != null && music.isPlaying()) {
            music.pause();
            musicPaused = true;
        }
    }

    public void onResume() {
        if (musicEnabled && music != null && musicPaused) {
            music.start();
            musicPaused = false;
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        if (musicEnabled && music != null) {
            music.stop();
        }
    }

    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }

    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
    private static final String PROPERTY_ID = "UA-00000000-1";

    // Creates each tracker lazily on first request and caches it.
    synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            // Only APP_TRACKER is built from the property ID; both other names build from the same
            // XML config, though each gets its own cache entry.
            Tracker t = (trackerId == TrackerName.APP_TRACKER) ? analytics.newTracker(PROPERTY_ID)
                    : (trackerId == TrackerName.GLOBAL_TRACKER) ? analytics.newTracker(R.xml.global_tracker)
                    : analytics.newTracker(R.xml.global_tracker);
            mTrackers.put(trackerId, t);

        }
        return mTrackers.get(trackerId);
    }
}
