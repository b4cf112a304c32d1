/*
 * Plays looping background MIDI tracks from /bin/music through the MIDP media API, keeping one
 * static Player and the index of its track. play and restart both go through playTrack, which does
 * nothing while CGame.musicOn is false or the index is out of range, keeps a track that is already
 * playing, and otherwise closes the old player before starting a new one. stop only halts a
 * started player, leaving it open so a later playTrack call closes it.
 */
package unnamed;

import game.CGame;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class MusicPlayer
{
  private static Player player;
  private static int currentTrack;
  /**
   * Index 0 holds no file and stands for silence, so valid music tracks are 1 to 5.
   */
  private static final String[] trackFiles = { "", "bg0.mid", "bg1.mid", "bg2.mid", "bg3.mid", "bg4.mid" };
  
  private static final int trackCount = trackFiles.length;
  
  private static final String[][] mimeTypes = {
    { "MID", "audio/midi" },
    { "mid", "audio/midi" },
    { "amr", "audio/amr" },
    { "wav", "audio/x-wav" },
    { "3gp", "audio/3gp" }
  };
  

  public MusicPlayer()
  {
    // The field is static, so constructing an instance resets the shared track for all callers.
    currentTrack = -1;
  }
  

  private static String mimeTypeFor(String fileName)
  {
    // Scans the table from the end and matches the suffix case-sensitively, which is why both
    // "MID" and "mid" are listed; an unknown suffix yields null.
    for (int i = mimeTypes.length; --i >= 0;) {
      if (fileName.endsWith(mimeTypes[i][0])) {
        return mimeTypes[i][1];
      }
    }
    return null;
  }
  
  /**
   * Replays the remembered track; after stop() the player is no longer STARTED, so the same track
   * is loaded again from a fresh stream, while a track of -1 fails the range check and does
   * nothing.
   */
  public static void restart()
  {
    playTrack(currentTrack, -1);
  }
  
  public static void play(int trackIndex)
  {
    playTrack(trackIndex, -1);
  }
  

  private static void playTrack(int trackIndex, int loopCount)
  {
    if ((CGame.musicOn) && (trackIndex >= 0) && (trackIndex <= trackCount - 1)) {
      try {
        Player newPlayer = null;
        
        // Only a started player blocks a reload of the same track; a stopped one falls through and
        // is replaced below.
        if ((player != null) && (player.getState() == Player.STARTED)) {
          if (trackIndex == currentTrack) {
            return;
          }
          player.stop();
          player.close();
          player = null;
        }
        
        // track 0 means no music
        if (trackIndex != 0) {
          InputStream is = GameUtils.getResourceStream(new StringBuffer().append("/bin/music/").append(trackFiles[trackIndex]).toString());
          try {
            newPlayer = Manager.createPlayer(is, mimeTypeFor(trackFiles[trackIndex]));
            newPlayer.realize();
            newPlayer.prefetch();
          } finally {
            is.close();
          }
        }
        // Closes a player that was not running, such as one halted by stop(), before the reference
        // is overwritten.
        if (player != null) {
          player.close();
        }
        player = newPlayer;
        currentTrack = trackIndex;
        if (player != null) {
          // -1 makes the track loop until it is stopped or replaced.
          player.setLoopCount(-1);
          player.start();
        }
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
      }
    }
  }
  

  public static void stop()
  {
    try
    {
      if ((player != null) && (player.getState() == Player.STARTED)) {
        player.stop();
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
}
