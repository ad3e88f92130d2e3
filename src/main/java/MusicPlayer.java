/*
 * Plays one MIDI resource at a time through a lazily created singleton. play records the resource
 * name and loop count, then starts a background thread whose run method builds, realizes,
 * prefetches and starts a Player at the shared static volume. stop closes that Player and forgets
 * the name. Setting the volume to zero stops playback but keeps the name, so a later nonzero level
 * with no live player restarts the same track.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer
    implements Runnable
{
  /**
   * Set to 1 by play and back to 0 by stop.
   */
  public int active = 0;

  private static MusicPlayer instance;

  private Thread thread;
  private Player player;
  private VolumeControl volumeControl;
  public static int volume;
  public String resourceName;
  private int loopCount;

  public static int getVolume()
  {
      return volume;
  }

  public static MusicPlayer getInstance()
  {
      if (instance == null) {
        instance = new MusicPlayer();
      }
      return instance;
  }

  private MusicPlayer() {
      volume = 100;
  }

  public final void setVolume(int level)
  {
      if (level != 0) {
          // Taken before volume is overwritten, because the restart branch depends on whether
          // playback had been silenced.
          boolean wasMuted = volume == 0;
          volume = level;
          
          if (volumeControl != null) {
              volumeControl.setLevel(level);
          } else if (wasMuted && (resourceName != null))
              play(resourceName, loopCount);
      } else {
          // stop clears resourceName, so the name is saved and restored to let a later nonzero
          // level restart the track.
          String str = resourceName;
          stop();
          resourceName = str;
          volume = 0;
      }
  }

  public final void play(String name, int loops)
  {
      active = 1;

      // Polls every 100 ms until an earlier run has finished loading, so a new load does not start
      // while another is still building its player.
      while (thread != null)
          try {
              Thread.sleep(100L);
          } catch (Exception e) {
          }
      if (player != null) {
          stop();
      }
      resourceName = name;
      loopCount = loops;
      // At volume 0 only the name and loop count are kept; setVolume starts playback once the
      // level is raised.
      if (volume > 0) {
          thread = new Thread(this);
          thread.start();
      }
  }

  public final void run()
  {
      try {
          player = Manager.createPlayer(getClass().getResourceAsStream(resourceName), "audio/midi");

          if (player.getState() == Player.UNREALIZED) {
              player.realize();
          }
          if (player.getState() == Player.REALIZED) {
              player.prefetch();
          }

          volumeControl = (VolumeControl)player.getControl("VolumeControl");

          volumeControl.setLevel(volume);
          player.setLoopCount(loopCount);

          player.start();
      } catch (MediaException e) {
      }
      catch (Exception e) {
      }
      // Cleared on success and on failure alike, which is what releases a play call waiting in its
      // polling loop.
      thread = null;
  }

  public final void stop() {
      active = 0;
      try {
          if (player != null) {
              // Stopping first moves the player back to PREFETCHED, so the next check then
              // deallocates it before close.
              if (player.getState() == Player.STARTED) {
                  player.stop();
              }
              if (player.getState() == Player.PREFETCHED) {
                  player.deallocate();
              }
              player.close();

              player = null;
              volumeControl = null;
          }
      } catch (Exception e) {
      }
      resourceName = null;
  }
  public void release() {
      try {
          if (player.getState() == Player.STARTED) {
              player.stop();
          }
          player.deallocate();
          player.close();
          player = null;
      } catch (Exception e) {
          e.printStackTrace();
      }
  }
}
