/*
 * Resets a failed player back to idle and returns false, so the error counts as unhandled.
 */
package com.solvovel.app.framework.plugin.mediaplay;

import android.media.MediaPlayer;

/**** 
 * 默认的播放错误处理监听器
 */
public class DefaultMediaErrorListener implements MediaPlayer.OnErrorListener {

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		try {
			mp.reset();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

}
