/*
 * Plays MIDI resources through one shared instance, building and starting each MMAPI Player on a
 * background thread so the caller does not wait on realize and prefetch. play stores the request
 * in shared fields and starts the thread, run builds the player from those fields, and stop tears
 * it down. The end-of-media callback lets a clip with a finite loop count hand back to the track
 * that was looping before it. Volume is a static level applied to each new player; a level of zero
 * stops playback but keeps the path, so a later non-zero level restarts it.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class MidiPlayer implements Runnable, PlayerListener {
	/**
	 * Counts end-of-media events for the current clip; play resets it to zero.
	 */
	int playCount = 0;
	/**
	 * Path of the track that was looping with count -1 when a finite clip replaced it;
	 * playerUpdate restarts it.
	 */
	String lastResource = null;
	int playing;
	
    private static MidiPlayer instance;
    private Thread playerThread;
    private Player player;
    private VolumeControl volumeControl;
    public String resourcePath;
    private int loopCount;
    static int volume;

    
    /**
     * Example: with a track looping at -1, play(clip, 1) saves the track in lastResource; the clip
     * ends once, playCount reaches 1, and the track restarts with count -1.
     */
    public void playerUpdate(Player player, String event, Object eventData) {
		if (event.equals(PlayerListener.END_OF_MEDIA) && (loopCount > 0)) {
			playCount++;
			if (playCount >= loopCount) {
				play(lastResource, -1);
			}
		}
	}

 
    private MidiPlayer() {
    	volume = 100;
    }

 
	public static MidiPlayer getInstance() {
        if (instance == null) {
            instance = new MidiPlayer();
        }
        return instance;
    }

    public static int getVolume() {
        return volume;
    }

	/* A non-zero volume is applied to the running player; if the music was
	 * muted before, the current resource is started again.
	 * A zero volume stops the music but keeps the resource path. */
    public final void setVolume(int level) {
       if (level != 0) {
    	   boolean realizeAgain = false;
    	   if (volume == 0) {
    		   realizeAgain = true;
    	   }
    	   
    	   volume = level;
	       if (volumeControl != null) {
	    	   volumeControl.setLevel(level);
	       } else if (realizeAgain && resourcePath != null){//realize again
	    	   play(resourcePath, loopCount);
	       }
    	   
       } else { //stop
    	   String backupResourcePath = resourcePath;
    	   volume = level;
    	   stop();
    	   resourcePath = backupResourcePath;
       }
    }

 
    public final void play(String path, int numLoops) {
		// Polls every 100 ms until an earlier run has cleared playerThread, so a new player is not
		// set up while the previous one still is.
		while(playerThread != null) {
			try {
				Thread.sleep(100);
			} catch (Exception e) { }
		}
		
		if(loopCount == -1 && numLoops != -1) { // autograb last bgm
			lastResource = resourcePath;
		}
		
		if (player != null) {
			stop();
		}
		
		resourcePath = path;
		loopCount = numLoops;
		playCount = 0;
		playing = 1;
		
		// At zero volume no thread starts, but the path stays stored for setVolume to restart.
		if (volume > 0) {
			playerThread = new Thread(this);
			playerThread.start();
		}
    }

 
    public final void run() {
		if (resourcePath == null) {
			playerThread = null;
			return;
		} 
		
		try {	
			player = Manager.createPlayer(getClass().getResourceAsStream(resourcePath), "audio/midi");
			player.addPlayerListener(this);
			if (player.getState() == Player.UNREALIZED) {
				player.realize();
			}
			if (player.getState() == Player.REALIZED) {
				player.prefetch();
			}
			volumeControl = (VolumeControl) player.getControl("VolumeControl");         
			volumeControl.setLevel(volume);
			player.setLoopCount(loopCount);
			player.start();
			
		} catch (Exception ignored) {}
		
		playerThread = null;
    }

 
    public final void stop() {
    	playing = 0;
        try {
            if (player != null) {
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
        } catch (Exception ignored) {}
        // Cleared even when no player existed; setVolume saves and restores it around this call.
        resourcePath = null;
    }

 
    /**
     * Unlike stop, leaves resourcePath and playing as they were and prints any failure.
     */
    public void release() {
        try {
            if (player != null) {
                if (player.getState() == Player.STARTED) {
                    player.stop();
                }
                
                player.deallocate();
                player.close();
                player = null;
            }    
        } catch (Exception e) {
			e.printStackTrace();
		}
    }
}
