/*
 * Plays an optional raw sound and a 200 ms vibration when a scan succeeds. setMediaResId and
 * reload build the MediaPlayer, playBeepSoundAndVibrate reuses it for each result, and close
 * releases it, so sound plays again only after reload.
 */
package com.albera.core.widget.scanner;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;

/**
 * 扫码成功的提示音与振动
 */
final class BeepVibrator {

    private static final long VIBRATE_DURATION = 200L;

    private final Context context;
    private int mediaResId;
    private MediaPlayer mediaPlayer;

    BeepVibrator(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The raw sound to play; 0 plays none. */
    void setMediaResId(int mediaResId) {
        this.mediaResId = mediaResId;
        reload();
    }

    /** Loads the sound again after close. */
    void reload() {
        close();
        if (mediaResId != 0) {
            mediaPlayer = MediaPlayer.create(context, mediaResId);
        }
    }

    void playBeepSoundAndVibrate() {
        if (mediaPlayer != null) {
            // Rewinds so each result plays the sound from its start.
            mediaPlayer.seekTo(0);
            mediaPlayer.start();
        }
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // With no vibrator service only the sound plays.
        if (vibrator != null) {
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    void close() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
