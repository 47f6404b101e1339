/*
 * Plays short tone sequences one at a time through a single reused Sound. play skips when muted or
 * when the new sound has lower priority than the one playing; equal priority cuts in, so the
 * newest sound wins. The stop callback resets the state and priority. Sound stays muted until
 * enableSound is called.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.sound.SoundListener;
import com.nokia.mid.ui.DeviceControl;

/**
 * Sound player. Only allows one sound to be played at a time,
 * where the newest sound supercedes the previous sound.
 */
class SoundPlayer implements SoundListener
{
    private volatile boolean muted = true;
    private volatile int state = Sound.SOUND_STOPPED;
    private Sound sound = null;
    private volatile int priority = 0;

    public void soundStateChanged(Sound snd, int event)
    {
        // Ignores events from any other Sound object.
        if (snd == sound && event == Sound.SOUND_STOPPED)
        {
            setState(Sound.SOUND_STOPPED);
            priority = 0; // reset priority when a sound is finished
        }
    }

    private synchronized void setState(int state) {
        this.state = state;
    }

    private synchronized void setMuted(boolean mute) {
        muted = mute;
    }
    
    void disableSound() {
        setMuted(true);
        if (sound != null)
        {
            sound.stop();
        }
        // Muting also stops the device vibration.
        DeviceControl.stopVibra();
    }
    
    public void enableSound() {
        setMuted(false);
    }
		    
    public void play(int priority, byte[] soundData)
    {
        if (muted) return;
        
        if (priority < this.priority)
        {
            // don't play a lower priority sound
            return;
        }

        try
        {
            // The Sound is built on the first play, then loaded again with new data on every call
            // after that.
            if (sound == null) {

                sound = new Sound(soundData, Sound.FORMAT_TONE);
                sound.setSoundListener(this);
            }
            // A playing sound is stopped before init loads the new data.
            if (state == Sound.SOUND_PLAYING) {
                sound.stop();
            }
            sound.init(soundData, Sound.FORMAT_TONE);
            sound.play(1);
            setState(Sound.SOUND_PLAYING);
            this.priority = priority;
        }
        catch(Exception ex)
        {
            setState(Sound.SOUND_STOPPED);
            this.priority = 0;
            ex.printStackTrace();
        }
    }
    
    private static final byte[] bounceData = {2,74,58,89,-51,-67,-43,-71,-112,-52,4,0,8,-39,116,
			-111,96,0};
	
    public void playBounce() {
    	// All four effects use priority 2, so each one cuts off the one before it.
    	play(2, bounceData);
    }

    private static final byte[] brickData = {2,74,58,89,-51,-67,-43,-71,-112,-60,4,0,12,-39,116,-106,-126,-117,64,0};
    
    public void playBrickHit() {
    	play(2, brickData);
    }

    private static final byte[] loseData = {2,74,58,89,-51,-67,-43,-71,-112,-56,4,0,8,-39,116,28,96,0};
    
    public void playLose() {
    	play(2, loseData);
    }

    private static final byte[] winData = {2,74,58,89,-51,-67,-43,-71,-112,-48,4,0,18,-39,116,-107,97, 22,32,-45,18,85,-120,0};

    public void playWin() {
    	play(2, winData);    	
    }
}
