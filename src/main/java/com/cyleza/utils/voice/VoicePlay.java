/*
 * Keeps at most one MediaPlayer in sPlayer. play releases the previous one, then prepares
 * asynchronously and starts when ready. The player is released when playback completes or when
 * setup throws.
 */
package com.cyleza.utils.voice;

import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * 播放评论里的语音（网络地址）；新的播放先停掉上一个
 */
public class VoicePlay {
	private static MediaPlayer sPlayer;

	public static void play(String url) {
		stop();
		try {
			final MediaPlayer player = new MediaPlayer();
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.setDataSource(url);
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stop();
				}
			});
			// Stored before prepareAsync, so a newer play call can release this player even while
			// it is still preparing.
			sPlayer = player;
			player.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			stop();
		}
	}

	private static void stop() {
		if (sPlayer != null) {
			sPlayer.release();
			sPlayer = null;
		}
	}
}
