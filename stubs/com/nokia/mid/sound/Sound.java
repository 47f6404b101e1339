package com.nokia.mid.sound;

/**
 * Stand-in for Nokia's Sound, the phone's tone player, which no registry serves. There is no
 * speaker here: it keeps the tone data it was last given and its state, and tells its listener
 * when it starts and stops playing.
 */
public class Sound {
	public static final int FORMAT_TONE = 1;
	public static final int SOUND_PLAYING = 0;
	public static final int SOUND_STOPPED = 1;

	private byte[] data;
	private int state = SOUND_STOPPED;
	private SoundListener listener;

	public Sound(byte[] data, int type) {
		init(data, type);
	}

	public void init(byte[] data, int type) {
		this.data = data;
	}

	public byte[] getData() {
		return data;
	}

	public int getState() {
		return state;
	}

	public void setSoundListener(SoundListener listener) {
		this.listener = listener;
	}

	public void play(int loop) {
		setState(SOUND_PLAYING);
	}

	public void stop() {
		setState(SOUND_STOPPED);
	}

	private void setState(int state) {
		this.state = state;
		if (listener != null)
			listener.soundStateChanged(this, state);
	}
}
