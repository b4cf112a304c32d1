/*
 * Plays short sound effects through the MIDP media API, keeping one prefetched Player per
 * soundFiles entry in a shared static array. The first constructor call loads all clips. After
 * that, playSound starts a clip by index and records it as current so stopCurrent can stop it, and
 * stopAll stops every clip. A clip that failed to load leaves a null slot, and exceptions from
 * calls on it are caught and printed.
 */
package unnamed;

import game.CGame;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class SoundPlayer {

    private static int currentSound = 0;
    /**
     * Indexes passed to playSound and createPlayer select entries here; the 20 entries match the
     * 20 players createPlayers builds.
     */
    private static final String[] soundFiles = new String[]{"att1.wav", "att0.wav", "att2.wav", "att3.wav", "att4.wav", "hero1att1.wav", "hero1att234.wav", "hero1hurt.wav", "hero1die.wav", "hero2att1.wav", "hero2att234.wav", "hero2hurt.wav", "hero2die.wav", "change.wav", "skill.wav", "boxboom.wav", "enemyboom.wav", "choose.wav", "back.wav", "select.wav"};
    private static Player[] players;

    public SoundPlayer() {
        if (SoundPlayer.players == null) {
            SoundPlayer.players = createPlayers();
        }
    }

    private static Player createPlayer(final int index) {
        Player player = null;
        final InputStream resourceStream = GameUtils.getResourceStream("/bin/music/" + SoundPlayer.soundFiles[index]);
        // A missing resource gives a null player, which leaves that slot empty.
        if (resourceStream == null) {
            System.out.println("未导入音乐文件,请检查!");
        } else {
            try {
                final String fileName = SoundPlayer.soundFiles[index];
                String contentType;
                // The content type is picked from the file extension; an unknown extension passes
                // an empty type to Manager.createPlayer.
                if (fileName.endsWith("amr")) {
                    contentType = "audio/amr";
                } else if (fileName.endsWith("mid")) {
                    contentType = "audio/midi";
                } else if (fileName.endsWith("wav")) {
                    contentType = "audio/x-wav";
                } else if (fileName.endsWith("aac")) {
                    contentType = "audio/3gp";
                } else {
                    contentType = "";
                }
                player = Manager.createPlayer(resourceStream, contentType);
                player.realize();
                player.prefetch();
                resourceStream.close();
            } catch (MediaException ex) {
                ex.printStackTrace();
                System.out.println("创建音乐播放器异常,请检查!");
            } catch (IOException ex2) {
                ex2.printStackTrace();
                System.out.println("创建音乐播放器异常,请检查!");
            } finally {
                // Closes the stream again whatever happened; an exception from this second close
                // is swallowed by the empty catch.
                try {
                    resourceStream.close();
                } catch (IOException ex3) {
                }
            }
        }
        return player;
    }

    public static void stopCurrent() {
        try {
            if (SoundPlayer.players != null && SoundPlayer.players[SoundPlayer.currentSound] != null && SoundPlayer.players[SoundPlayer.currentSound].getState() == Player.STARTED) {
                SoundPlayer.players[SoundPlayer.currentSound].stop();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void playSound(final int index, final int loopCount) {
        // Recorded even when music is off, so stopCurrent always targets the last requested clip.
        SoundPlayer.currentSound = index;
        if (CGame.musicOn) {
            try {
                // A clip already playing is not restarted; setLoopCount(1) makes each start play
                // the clip once.
                if (SoundPlayer.players[SoundPlayer.currentSound].getState() != Player.STARTED) {
                    SoundPlayer.players[SoundPlayer.currentSound].setLoopCount(1);
                    SoundPlayer.players[SoundPlayer.currentSound].start();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private static Player[] createPlayers() {
        final Player[] array = new Player[20];
        for (int i = 0; i < 20; ++i) {
            try {
                array[i] = createPlayer(i);
                // Calls realize and prefetch a second time; for a null player the resulting
                // exception is swallowed and the slot stays null.
                array[i].realize();
                array[i].prefetch();
            } catch (Exception ex) {
            }
        }
        return array;
    }

    public static void stopAll() {
        // The constructor must have created players first; before that, this loop throws on the
        // null array.
        for (int i = 0; i < SoundPlayer.players.length; ++i) {
            try {
                SoundPlayer.players[i].stop();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
