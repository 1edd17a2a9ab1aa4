package jp.co.telladex.memorieslostonthebeach;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

/**
 * Helper class for playing and initializing sounds in the application
 */
public final class SoundManager {
	
	private static SoundManager instance;
	
	// for loading and managing sound items
	private static SoundPool soundPool;
	
	// id for the sounds
	private static HashMap sounds; 
		
	private static AudioManager audioManager;

    // application's context
	private static Context context;
	
  /**
   * Private constructor, use getInstance()
   */
  private SoundManager() { 

  }
  
  /** 
   * Returns the shared instance, creating it on first use
   * @return the instance
   */
  public static synchronized SoundManager getInstance() {
   if (instance == null) {
    instance = new SoundManager();
   }
   
   return instance;
  }  
  
  /**
   * Must be called before loadSounds or playSound, which use these fields without null checks.
   */
  public static void init(Context baseContext) {
    
	context = baseContext;
    
    // At most 4 sounds at once on the music stream.
    soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
    
    sounds = new HashMap();
    
    audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
      
  }

  public static void loadSounds() { 

  	int se02 = R.raw.se02;
    
    // Key 1 is the key used by playSound.
    sounds.put(1, soundPool.load(context, se02, 1));
        
  }
  
  /**
   * Plays the loaded sound effect if enabled in the preferences
   */
  public static void playSound() { 
	  
    // Volume is the fraction of the music stream's maximum, e.g. 6 of 15 gives 0.4.
    float volume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / 
    audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    
    int index = 1;
    
    if (Prefs.isMusicEnabled(context)) {
    	 
        // Plays once with no loop (0) at normal rate (1f).
        soundPool.play((Integer) sounds.get(index), volume, volume, 1, 0, 1f); 
         
    }
      
  }
}
