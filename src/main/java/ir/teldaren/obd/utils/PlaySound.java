/*
 * Starts playing an MP3 from the app's assets as soon as the object is constructed, and releases
 * the player in Stop, after which this object cannot play again.
 */
package ir.teldaren.obd.utils;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Plays assets/mp3/NAME.mp3 from the start, looping when asked, until Stop.
 */
public class PlaySound {
    private final MediaPlayer player = new MediaPlayer();

    public PlaySound(String name, boolean loop) {
        try (AssetFileDescriptor afd = G.context.getAssets().openFd("mp3/" + name + ".mp3")) {
            // The offset and length are needed because the asset is read as a slice of the packed
            // application file.
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            player.setLooping(loop);
            player.prepare();
            player.start();
        } catch (IOException e) {
            G.ExceptionHandel(e);
        }
    }

    public void Stop() {
        if (player.isPlaying()) player.stop();
        player.release();
    }
}
