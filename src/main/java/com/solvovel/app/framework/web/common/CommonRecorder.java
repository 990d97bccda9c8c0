/*
 * Configures the base recording manager for microphone input, 3GP output and AMR-NB encoding.
 */
package com.solvovel.app.framework.web.common;

import android.media.MediaRecorder;

import com.solvovel.app.framework.plugin.recording.AbstractRecodingManager;

/**
 * 默认录音：麦克风，3GP格式，AMR-NB编码，使用默认文件名
 */
public class CommonRecorder extends AbstractRecodingManager {

	@Override
	protected String genFileBizName() {
		// Returning null leaves the file name to the base class's default.
		return null;
	}

	@Override
	protected void init() {
		getSettings().setTAG(CommonRecorder.class.toString())
				.setAudioSource(MediaRecorder.AudioSource.MIC)
				.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP)
				.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
	}
}
