/*
 * Playback operations a UI can drive; MediaPlayerWrapper.getController returns an implementation
 * that forwards them to the wrapper itself.
 */
package com.talsano.android.prophetname.player;

public interface MediaPlayerControl {
	public void seekTo(int pos);
	public boolean isPlaying();
	public int getDuration(); 

	public int getCurrentPosition();

	public void start();

	public void pause();

	public void stop();

	public int getBufferPercentage();

	public boolean canPause();

	public boolean isLooping();

	public void toggleLooping();
}
