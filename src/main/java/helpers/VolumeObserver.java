package helpers;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;

/**
 * Watches the system settings while protection is on: when a volume is turned down while the
 * alarm sounds, it puts the alarm streams back to their maximum.
 */
public class VolumeObserver extends ContentObserver {
    private static final int[] STREAMS = {AudioManager.STREAM_RING, AudioManager.STREAM_ALARM, AudioManager.STREAM_MUSIC};
    private final AudioManager audioManager;

    public VolumeObserver(Context context, Handler handler) {
        super(handler);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        if (audioManager.isMusicActive()) {
            for (int stream : STREAMS) {
                audioManager.setStreamVolume(stream, audioManager.getStreamMaxVolume(stream), 0);
            }
        }
    }
}
