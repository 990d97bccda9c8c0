/*
 * Records audio to a file with MediaRecorder; subclasses supply an init step and a file name.
 * start runs the subclass init, creates the settings holder if needed, then configures and
 * prepares a fresh recorder before starting it; any failure releases the recorder and clears the
 * output path. stop halts and releases the recorder. If that first stop throws, it falls back to a
 * delayed retry on a background thread.
 */
package com.solvovel.app.framework.plugin.recording;

import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

public abstract class AbstractRecodingManager {
	
	protected MediaRecorder mediaRecorder;
	
	protected String currentFilePath;	// 当前文件存储路径
	
	protected String TAG = AbstractRecodingManager.class.toString();

	/**
	 * 生成录音文件的业务名称（不含扩展名），为空时使用默认文件名
	 * @return String 
	 */
	protected abstract String genFileBizName();
	
	private String outputFile;
	
	public String getOutputFile() {
		return outputFile;
	}

	private RecordingSettings settings;
	
	/**
	 * Unset fields stay 0, which matches MediaRecorder's DEFAULT audio source, output format and
	 * encoder. The TAG set here replaces the manager's log tag when recording is prepared. Setters
	 * return this, so calls can be chained.
	 */
	public class RecordingSettings{
		private String TAG;
		private int AudioSource;
		private int OutputFormat;
		private int AudioEncoder;
		public String getTAG() {
			return TAG;
		}
		public RecordingSettings setTAG(String _TAG) {
			this.TAG = _TAG;
			return this;
		}
		public int getAudioSource() {
			return AudioSource;
		}
		public RecordingSettings setAudioSource(int audioSource) {
			AudioSource = audioSource;
			return this;
		}
		public int getOutputFormat() {
			return OutputFormat;
		}
		public RecordingSettings setOutputFormat(int outputFormat) {
			OutputFormat = outputFormat;
			return this;
		}
		public int getAudioEncoder() {
			return AudioEncoder;
		}
		public RecordingSettings setAudioEncoder(int audioEncoder) {
			AudioEncoder = audioEncoder;
			return this;
		}
		
	}
	
	protected abstract void init();
	
	
	/**
	 * Calls follow MediaRecorder's state order: audio source before output format, and output
	 * format before output file and encoder. prepare comes last, before start.
	 */
	private void prepareStart() throws IOException{
		
		TAG = settings.getTAG();
		
		// 1. 获取文件保存路径
		this.outputFile = genFilePath();

		// 2. 生成MediaRecorder对象
		this.mediaRecorder = new MediaRecorder();

		// 3. 设置MediaRecorder配置
		mediaRecorder.setAudioSource(settings.getAudioSource());
		mediaRecorder.setOutputFormat(settings.getOutputFormat());
		mediaRecorder.setOutputFile(outputFile);
		mediaRecorder.setAudioEncoder(settings.getAudioEncoder());

		// 4. 准备
		mediaRecorder.prepare();
		
	}
	
	/**
	 * 录音开始方法
	 * 按照默认设置进行录音操作
	 */
	public void start() {
		try {
			//0.进行当前对象必要初始化
			init();
			
			// 1. 初始化配置信息
			if(settings == null){
				// init runs first, so a subclass can fill in settings there through getSettings;
				// otherwise an all-default holder is created here.
				getSettings();
			}
			
			//2. 进行录音开工前准备
			prepareStart();

			// 5. 开始录
			mediaRecorder.start();
			
			Log.d(TAG, "开始录音...");
		} catch (RuntimeException e) {
			e.printStackTrace();
			// After a failed start, getOutputFile returns null.
			releaseFailed();
		} catch (IOException e) {
			e.printStackTrace();
			releaseFailed();
		}
		
	}

	/**
	 * 录音未能开始：释放录音器，没有录音文件
	 */
	private void releaseFailed() {
		if (mediaRecorder != null) {
			mediaRecorder.release();
			mediaRecorder = null;
		}
		outputFile = null;
	}

	/**
	 * 停止录音操作
	 */
	public void stop(){
		if(mediaRecorder != null){
			try{
				// 8. 停止
				mediaRecorder.stop();
				// 9. 释放
				mediaRecorder.release();
				mediaRecorder = null;
				Log.d(TAG, "结束录音...");
			} catch (RuntimeException e1){
				// stop() throws a RuntimeException when no audio was captured yet
				Log.w(TAG, "停止录音发生异常，将在1.5s后尝试再次停止！");
				// The retry thread waits 1000 ms, calls stop again, and in finally releases and
				// nulls the recorder whether or not that stop succeeded. stop itself returns
				// before the retry finishes.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							Thread.sleep(1000);
							mediaRecorder.stop();
							Log.v(TAG, "捕获异常后，成功停止并释放录音！");
						} catch (InterruptedException e) {
							e.printStackTrace();
						} catch (RuntimeException e) {
							Log.w(TAG, "再次停止录音失败，释放录音！");
						} finally {
							// 停止失败的录音器也要释放
							mediaRecorder.release();
							mediaRecorder = null;
						}
					}
				}).start();
			}
		}
	}
	
	/**
	 * 生成录音文件保存路径
	 * @return String 
	 */
	private String genFilePath() {

		String path = "";
		
		// The subclass name is used as the whole output path with only an extension appended, so
		// it must include its directory. For example, /sdcard/rec/a with THREE_GPP gives
		// /sdcard/rec/a.3gp. genFileBizName is called up to three times here and should return the
		// same value each time.
		if(genFileBizName() != null && genFileBizName() != ""){
			path = 
				new StringBuilder(genFileBizName())
				.append(genFileExtName(settings.getOutputFormat())).toString();
			currentFilePath = path;
		}else{
			path = defaultFileName();
			currentFilePath = path;
		}
		
		return path;
	}
	
	protected String defaultFileName() {
		return Environment.getExternalStorageDirectory()
		+ File.separator
		+ UUID.randomUUID().toString()
		+ genFileExtName(settings.getOutputFormat());
	}

	/**
	 * 根据输出格式获取文件扩展名
	 * @param OutputFormat
	 * @return String 
	 */
	private String genFileExtName(int OutputFormat) {
		String fileExTName = "";
		// THREE_GPP maps to .3gp and MPEG_4 to .mp4; AMR_NB and every other format get .temp.
		switch(OutputFormat){
		case MediaRecorder.OutputFormat.THREE_GPP:{
			fileExTName = fileExTName.concat(".3gp");
			break;
		}
		case MediaRecorder.OutputFormat.MPEG_4:{
			fileExTName = fileExTName.concat(".mp4");
			break;
		}
		case MediaRecorder.OutputFormat.AMR_NB:{
			fileExTName = fileExTName.concat(".temp");
			break;
		}
		default:{
			fileExTName = fileExTName.concat(".temp");
			break;
		}
		}
		return fileExTName;
	}
	
	/**
	 * Creates the holder lazily and then returns the same one, so settings made through it persist
	 * across later starts.
	 */
	protected RecordingSettings getSettings() {
		if(this.settings == null){
			this.settings = new RecordingSettings();
		}
		
		return this.settings;
	}
}
