/*
 * Plays one media source, named by playFile, through a single Android MediaPlayer. Each play
 * variant releases any current player, then builds a fresh one with the default error listener and
 * starts it in one of four ways: synchronously, after asynchronous preparation, on a new thread,
 * or from the app's assets. Replacing and releasing the player happen under SYNC_OBJECT.
 * pausePlay, replay and the queries act on whichever player is current.
 */
package com.solvovel.app.framework.plugin.mediaplay;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;

import com.solvovel.app.framework.common.SdLog;

/**** 
 * 播放音视频管理类
 */
public class PlayManager {
	
	private String TAG = PlayManager.class.toString(); //当前类
	private final Object SYNC_OBJECT = new Object();   //同步对象
	private Context context; //上下文对象
	protected String playFile; //播放文件
	protected MediaPlayer mediaPlayer; //多媒体播放器

	public PlayManager(Context context){
		this.context = context;
	}
	/**** 
	 * 播放多媒体格式【同步】
	 * @return 返回当前播放文件的总时长
	 */
	public int play(){
		synchronized (SYNC_OBJECT) {
			// Releasing first keeps at most one native player alive. With a null playFile the
			// method ends with no player and returns 0.
			if(mediaPlayer != null){
				mediaPlayer.release();//释放
				mediaPlayer = null; 
			}
			if(playFile != null){
				mediaPlayer = new MediaPlayer();
				// On failure 0 is returned and the new player stays in mediaPlayer, so a later
				// stop or play still releases it.
				try {
					mediaPlayer.setDataSource(this.playFile); //设置播放文件
					registerDefaultListener(mediaPlayer); //注册系统默认的监听器
					mediaPlayer.prepare(); //准备播放
					mediaPlayer.start(); //开始播放
					SdLog.d(TAG,"开始播放...");
					return mediaPlayer.getDuration(); //当前音频的总时长
				} catch (Exception e) {
					SdLog.e(TAG,"播放异常："+e.getMessage());
					e.printStackTrace();
				} 
			}
		}
		return 0;
	}
	
	/*** 
	 * 播放多媒体格式【异步】
	 */
	public void playAsync(){
		// prepareAsync returns at once and the lock is freed before playback starts, so a stop in
		// between releases the player before it ever plays.
		synchronized (SYNC_OBJECT) {
			if(mediaPlayer != null){
				mediaPlayer.release();//释放
				mediaPlayer = null; 
			}
			if(playFile != null){
				mediaPlayer = new MediaPlayer();
				try {
					mediaPlayer.setDataSource(this.playFile); //设置播放文件
					registerDefaultListener(mediaPlayer); //注册系统默认的监听器
					mediaPlayer.setOnPreparedListener(new DefaultMediaPreparedListener());
					mediaPlayer.prepareAsync(); //开始异步准备
					SdLog.d(TAG,"播放前异步准备...");
				} catch (Exception e) {
					SdLog.e(TAG,"播放异常："+e.getMessage());
					e.printStackTrace();
				} 
			}
		}
	}
	
	/**** 
	 * 播放多媒体格式【新线程】
	 */
	public void playThread(){
		// The thread reads playFile only after taking the lock, so a setPlayFile made before then
		// changes what plays.
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (SYNC_OBJECT) {
					if(mediaPlayer != null){
						mediaPlayer.release();//释放
						mediaPlayer = null; 
					}
					if(playFile != null){
						mediaPlayer = new MediaPlayer();
						try {
							mediaPlayer.setDataSource(playFile); //设置播放文件
							registerDefaultListener(mediaPlayer); //注册系统默认的监听器
							mediaPlayer.prepare(); //准备播放
							mediaPlayer.start(); //开始播放
							SdLog.d(TAG,"开始播放...");
						} catch (Exception e) {
							SdLog.e(TAG,"播放异常："+e.getMessage());
							e.printStackTrace();
						} 
					}
				}				
			};
		}).start();
	}
	/**** 
	 * 播放assets中的多媒体文件【同步】
	 * @return 返回当前播放文件的总时长
	 */
	public int playAssets(){ 
		synchronized (SYNC_OBJECT) {
			if(mediaPlayer != null){
				mediaPlayer.release();//释放
				mediaPlayer = null; 
			}
			if(playFile != null){
				mediaPlayer = new MediaPlayer();
				try {
					AssetManager am = context.getResources().getAssets();
					// Here playFile is a path inside the app's assets. openFd needs that asset
					// stored uncompressed; otherwise it throws and 0 is returned.
					AssetFileDescriptor afd = am.openFd(playFile);
					mediaPlayer.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(), afd.getLength());
					afd.close();
					registerDefaultListener(mediaPlayer);//注册系统默认的监听器
					mediaPlayer.prepare(); //准备播放
					mediaPlayer.start(); //开始播放
					SdLog.d(TAG,"开始播放...");
					return mediaPlayer.getDuration(); //当前音频的总时长
				} catch (Exception e) {
					SdLog.e(TAG,"播放异常："+e.getMessage());
					e.printStackTrace();
				} 
			}
		}
		return 0;
	}
	
	/*** 
	 * 停止播放【同步】
	 */
	public void stopPlay(){
		synchronized (SYNC_OBJECT) {
			if(mediaPlayer != null){
				try {
					// If stop throws IllegalStateException, the player is still released.
					mediaPlayer.stop();
					SdLog.d(TAG,"停止播放...");
				} catch (IllegalStateException e) {
					SdLog.e(TAG,"停止播放异常："+e.getMessage());
					e.printStackTrace();
				}
				// Release runs whether or not stop succeeded.
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
	}
	
	/*** 
	 * 停止播放【异步】
	 */
	public void stopPlayAsync(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (SYNC_OBJECT) {
					if(mediaPlayer != null){
						try {
							mediaPlayer.stop();
							SdLog.d(TAG,"停止播放...");
						} catch (IllegalStateException e) {
							SdLog.e(TAG,"停止播放异常："+e.getMessage());
							e.printStackTrace();
						}
						mediaPlayer.release();
						mediaPlayer = null;
					}
				}
			}
		}).start();
	}
	
	/*** 
	 * 暂停播放
	 */
	public void pausePlay(){
		synchronized (SYNC_OBJECT) {
			if(mediaPlayer != null){
				// Unlike stop, pause is not wrapped, so an IllegalStateException from a player
				// that cannot pause reaches the caller.
				mediaPlayer.pause();
				SdLog.d(TAG,"暂停播放...");
			}
		}
	}
	
	/*** 
	 * 重新播放
	 * @return 从某播放点开始播放
	 */
	public int replay(){
		int point = 0;
		// Resumes only a player past 0 ms. A player paused at 5000 ms starts again and returns
		// about 5000, while a player at 0 is left as it is and 0 is returned.
		if(mediaPlayer!=null&&mediaPlayer.getCurrentPosition()>0){
			mediaPlayer.start();
			point = mediaPlayer.getCurrentPosition();
		}
		return point;
	}
	
	/*** 
	 * 判断当前是否在播放
	 * @return 播放返回true，未播放返回false
	 */
	public boolean isPlaying(){
		return mediaPlayer != null && mediaPlayer.isPlaying();
	}
	
	/*** 
	 * 获取当前音频播放文件的总时长
	 * @return 当前音频播放文件的总时长
	 */
	public int totalDuration(){
		// Needs a current player, after a play call; the value is in milliseconds.
		return mediaPlayer.getDuration();
	}
	
	/*** 
	 * 获取当前音频播放到的时长
	 * @return 当前播放时间长
	 */
	public int currentDuration(){
		return mediaPlayer.getCurrentPosition();
	}
	
	/*** 
	 * 注册系统默认（Default）的监听器
	 * @param mediaPlayer
	 */
	private void registerDefaultListener(MediaPlayer mediaPlayer){
		// Its false return leaves the error unhandled, so a completion listener, if one were set,
		// would still run.
		mediaPlayer.setOnErrorListener(new DefaultMediaErrorListener()); //播放错误监听器
	}
	
	public void setPlayFile(String playFile) {
		this.playFile = playFile;
	}

	public String getPlayFile() {
		return playFile;
	}

	public String getTag() {
		return TAG;
	}

	public void setTag(String tag) {
		TAG = tag;
	}

}
