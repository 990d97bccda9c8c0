/*
 * Starts playback as soon as asynchronous preparation finishes. PlayManager.playAsync installs it
 * because prepareAsync returns before the player can start.
 */
package com.solvovel.app.framework.plugin.mediaplay;

import android.media.MediaPlayer;

import com.solvovel.app.framework.common.SdLog;

/**** 
 * 默认的播放准备完成后调用的监听器
 */
public class DefaultMediaPreparedListener implements MediaPlayer.OnPreparedListener {

	private String TAG = DefaultMediaPreparedListener.class.toString();
	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
		SdLog.d(TAG,"开始播放……");
	}

}
