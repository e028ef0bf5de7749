/*
 * Creates eleven MediaPlayer instances once, in the constructor, and plays, pauses-and-rewinds or
 * releases them by array index. A static released flag is set by release and cleared by the
 * constructor, and it makes later play, stop and pause calls do nothing. play checks TH.toggles
 * before starting a sound.
 */
package com.lorletro.app.seeker.lite.engine;

import android.content.Context;
import android.media.MediaPlayer;

import com.lorletro.app.seeker.lite.R;
import com.lorletro.app.seeker.lite.TH;

public final class SoundManager {
	public MediaPlayer[] players = new MediaPlayer[11];
	/**
	 * Static, so it is shared by every SoundManager; constructing a new one clears it for all of
	 * them.
	 */
	public static boolean released;

	public SoundManager(final Context context) {
		players[0] = MediaPlayer.create(context, R.raw.m_title);
		players[1] = MediaPlayer.create(TH.instance, R.raw.th_m_ingame);
		players[2] = MediaPlayer.create(context, R.raw.sfx_select);
		players[3] = MediaPlayer.create(context, R.raw.sfx_back);
		players[4] = MediaPlayer.create(context, R.raw.sfx_correct);
		players[5] = MediaPlayer.create(context, R.raw.sfx_false);
		players[6] = MediaPlayer.create(context, R.raw.sfx_hint);
		players[7] = MediaPlayer.create(context, R.raw.sfx_key);
		players[8] = MediaPlayer.create(context, R.raw.sfx_win);
		players[9] = MediaPlayer.create(context, R.raw.sfx_lose);
		players[10] = MediaPlayer.create(context, R.raw.sfx_time);
		released = false;
	}
	

	// Stops all playing sounds and rewinds them
	public final void pauseAll() {
		if (!released) {
			for (int i = 0; i < 11; i++) {
				// MediaPlayer.create returns null when a player cannot be made, so each slot may
				// be empty.
				if (players[i] != null && players[i].isPlaying()) {
					players[i].pause();
					players[i].seekTo(0);
				}
			}
		}
	}
	// Stops a specific sound and rewinds it
	public final void stopSound(final int index) {
		// index must be 0 to 10, or the array access throws.
		if (!released && players[index] != null && players[index].isPlaying()) {
			players[index].pause();
			players[index].seekTo(0);
		}
	}
	
	// Plays sound at given index (if allowed by audio settings)
	public final void play(final int index, final boolean doLoop) {
		if (!released) {
			// Looping sounds follow the music setting, others the sound setting
			if (((doLoop) ? TH.toggles[1] : TH.toggles[2]) && players[index] != null) {
				players[index].setVolume(1.0f, 1.0f);
				players[index].setLooping(doLoop);
				players[index].start();
			}
		}
	}
	
	// Releases all players
	public final void release() {
		// Set before releasing so that later calls skip the released players.
		released = true;
		for (int i = 0; i < 11; i++) {
			if (players[i] != null) {
				players[i].release();
			}
		}
	}
}
