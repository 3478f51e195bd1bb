package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer {
    private Player player = null;
    private int volume = 100;

    /**
     * The player always loops without end (-1) at the field volume of 100, and the resource is
     * treated as MIDI. The loopCount and volume arguments are not used. If the player cannot be
     * made, play and stop do nothing.
     */
    public MusicPlayer(String resource, int loopCount, int volume) {
        String[] format = new String[]{"audio/midi", "audio/x-wav"};

        try {
            this.player = Manager.createPlayer(this.getClass().getResourceAsStream(resource), format[0]);
            this.player.realize();
            this.player.prefetch();
            this.player.setLoopCount(-1);
            volumeControl(this.volume);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public final void play() {
        if (this.player == null) {
            return;
        }
        try {
            this.player.start();
        } catch (MediaException ex) {
            ex.printStackTrace();
        }

    }

    public final void stop() {
        if (this.player == null) {
            return;
        }
        try {
            this.player.stop();
        } catch (MediaException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * A missing VolumeControl raises an exception that is caught and printed, so the volume is
     * simply left as it is.
     */
    private Player volumeControl(int volume) {
        try {
            ((VolumeControl) this.player.getControl("VolumeControl")).setLevel(volume);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return this.player;
    }
}
