/*
 * Keeps a single looping MIDI Player and its VolumeControl in static fields. loadTrack(n) builds
 * the player from resource /res/musN.mid and applies defaultVolume. playMusic starts it and copies
 * the control's level into currentVolume. adjustVolume changes the volume by a delta. Both
 * playMusic and adjustVolume do nothing while player is null.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer
{
    static Player player;
    private static int defaultVolume;
    static int currentVolume;
    static VolumeControl volumeControl;
    public static final void playMusic(final boolean bInit) {
        try {
            // When volumeControl is null, the getLevel call throws after start; the handler below
            // prints that error.
            if (MusicPlayer.player != null) {
                MusicPlayer.player.start();
                MusicPlayer.currentVolume = MusicPlayer.volumeControl.getLevel();
            }
        }
        catch (Exception e) {
            System.out.println("musicoff:   " + e);
        }
    }
    
    static void adjustVolume(final int d) {
        if (MusicPlayer.player != null) {
            // The control is fetched again on every call, so volumeControl always matches the
            // current player.
            MusicPlayer.volumeControl = (VolumeControl)MusicPlayer.player.getControl("VolumeControl");
            if (MusicPlayer.volumeControl != null) {
                MusicPlayer.currentVolume = MusicPlayer.volumeControl.getLevel();
            }
            // Without a control, currentVolume simply shifts by d with no clamping. With a
            // control, level 95 plus 10 asks for 105 and ends at 100.
            MusicPlayer.currentVolume += d;
            // Where there is a control, setLevel clamps to 0..100 and returns the level actually
            // applied, so currentVolume stays in range.
            if (MusicPlayer.volumeControl != null) {
                MusicPlayer.currentVolume = MusicPlayer.volumeControl.setLevel(MusicPlayer.currentVolume);
            }
        }
    }
    
    public static void loadTrack(final int musicType) {
        InputStream res = null;
        try {
            // This is an absolute resource path, so loadTrack(2) opens /res/mus2.mid.
            res = "".getClass().getResourceAsStream("/res/mus" + musicType + ".mid");
            MusicPlayer.player = Manager.createPlayer(res, "audio/midi");
            MusicPlayer.player.realize();
            MusicPlayer.player.prefetch();
            // A loop count of -1 makes the track repeat indefinitely once started.
            MusicPlayer.player.setLoopCount(-1);
            if (MusicPlayer.player != null) {
                MusicPlayer.volumeControl = (VolumeControl)MusicPlayer.player.getControl("VolumeControl");
                if (MusicPlayer.volumeControl != null) {
                    MusicPlayer.volumeControl.setLevel(MusicPlayer.defaultVolume);
                }
            }
        }
        catch (MediaException ex) {}
        catch (IOException ex2) {}
        finally {
            try {
                res.close();
            }
            catch (Exception ex3) {}
        }
    }
    
    static {
        // Volumes start at 100, the top of the VolumeControl 0..100 range.
        MusicPlayer.defaultVolume = 100;
        MusicPlayer.currentVolume = 100;
    }
}
