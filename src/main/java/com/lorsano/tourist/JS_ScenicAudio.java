/*
 * Plays a scenic spot's audio for the page's JavaScript, downloading it first when no local copy
 * exists. playAudio builds a local path from the area and spot ids and plays an existing file
 * through the one PlayManager made in the constructor; otherwise cacheResource starts a
 * DownloadTask on a background thread. That task writes the file under getAudioDownloadDir() and
 * posts error, progress and completion messages to a DownloadHandler bound to the main looper, and
 * the handler calls onLoadError or onLoadComplete in the page. isInsideDir rejects ids that would
 * resolve outside the audio directory, both before playing and before downloading.
 */
package com.lorsano.tourist;

import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.solvovel.app.framework.common.SdLog;
import com.solvovel.app.framework.component.net.http.ServerConnector;
import com.solvovel.app.framework.component.sdcard.SDManager;
import com.solvovel.app.framework.config.AppConfig;
import com.solvovel.app.framework.plugin.mediaplay.PlayManager;
import com.solvovel.app.framework.web.core.SdHybridAppPlugin;
import com.solvovel.app.framework.web.core.SdWebActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 * 景点音频播放js插件
 */
public class JS_ScenicAudio extends SdHybridAppPlugin {
    
    //=============================================================================
    // Fields 
    //=============================================================================
    
    /*** 插件名称 **/
    public static final String JS_OBJECT_NAME = "ScenicAudio";

    /**
     * Class.toString yields "class " followed by the full class name, and that string tags every
     * log line written here.
     */
    public static final String TAG = JS_ScenicAudio.class.toString();
    
    /**
     * Message codes sent by DownloadTask to DownloadHandler: MSG_PROGRESS carries a percent below
     * 100 in arg1, MSG_ERROR has no payload and MSG_COMPLATE is sent once the percent reaches 100.
     */
    public static final int MSG_PROGRESS = 0x0001;
    
    public static final int MSG_ERROR = 0x0002;
    
    public static final int MSG_COMPLATE = 0x0003;
    
    /**
     * Appended to the spot id to form the file name that playAudio looks for.
     */
    private static final String  AUDIO_SUFFIX = ".mp3";
    
    /**
     * Created in the constructor and never replaced, so every bridge method works on the same
     * player.
     */
    private PlayManager playManager = null;
    
    /**
     * Replaced on each cacheResource call; DownloadTask reads this outer field when sending rather
     * than keeping its own copy, so a task still running from an earlier call sends through the
     * newest handler.
     */
    private DownloadHandler downloadHandler;
    
    /**
     * Holds only the most recently started download; earlier tasks keep running and are no longer
     * referenced here.
     */
    private DownloadTask downloadTask;
    
    //=============================================================================
    // Constructors 
    //=============================================================================
    
    /**
     * 创建JS播放器插件
     * 
     * @param view WebView
     * @param act WebView 所在的activity
     */
    public JS_ScenicAudio(WebView view, SdWebActivity act) {
        super(view, act);
        // Uses the context inherited from SdHybridAppPlugin, which is set by the super call on the
        // line above.
        playManager =  new PlayManager(context);  // 获得播放器内核实例
    }
    
    //=============================================================================
    // Methods
    //=============================================================================
    
    @Override
    public String getObjectName() {
        return JS_OBJECT_NAME;
    }
    
    /**
     * 播放音频,本地没有缓存时先下载
     * 
     * @return 播放器返回的结果,需要下载时返回0
     */
    @JavascriptInterface
    public int playAudio(String scenicAreaId, String scenicSpotId, String downloadUrl) {
        // Stays 0 when the path is rejected or a download is started, so JavaScript gets 0 in both
        // cases and the result of play() only when a local file exists.
        int flag = 0;
        // For area "a1" and spot "s9" the file looked for is basePath/a1/s9.mp3.
        String basePath = SDManager.SD_BASE_PATH + File.separator + AppConfig.getString("app-name") + File.separator + "audio/nanjing";
        String playUrl = basePath + File.separator + scenicAreaId + File.separator + scenicSpotId + AUDIO_SUFFIX;
        File playFile = new File(playUrl);
        // An id such as "../x" makes the canonical path leave basePath, so nothing is played or
        // downloaded.
        if (!isInsideDir(new File(basePath), playFile)) {
            SdLog.e(TAG, "invalid audio path");
            return flag;
        }
        if (!playFile.exists()) {
            // Nothing plays on this call; the page hears onLoading at once and later
            // onLoadComplete or onLoadError from DownloadHandler.
            cacheResource(scenicAreaId, scenicSpotId, downloadUrl);
        } else {
            SdLog.d(TAG, playUrl);
            // The file must be set before play() so that the player opens this path.
            playManager.setPlayFile(playUrl);
            flag = playManager.play();
        }
        return flag;
    }
    
    /**
     * 停止播放
     */
    @JavascriptInterface
    public void stopPlay() {
        if (playManager != null) {
            playManager.stopPlay();
        }
    }    
    
    /**
     * 暂停播放
     */
    @JavascriptInterface
    public void pausePlay() {
        if (playManager != null) {
            playManager.pausePlay();
        }
    }
    
    /**
     * 返回暂停之前的状态
     */
    @JavascriptInterface
    public int replay() {
        int flag = 0;
        if (playManager != null) {
            // Resumes from a pause and returns the player's result, or 0 if there is no player.
            flag = playManager.replay();
        }
        return flag;
    }
    
    /**
     * 返回音频当前是否正在播放
     * 
     * @return boolean 如果正在播放返回true,否则为false
     */
    @JavascriptInterface
    public boolean isPlaying() {
        return playManager.isPlaying();
    }
    
    /**
     * 获取当前播放时长
     * 
     * @return int 返回进度(毫秒)
     */
    @JavascriptInterface
    public int currentPosition() {
        return playManager.currentDuration();
    }
    
    /**
     * 获取总时长
     * 毫秒
     * @return int 总时长
     */
    @JavascriptInterface
    public int totalDuration() {
        return playManager.totalDuration();
    }

    private void cacheResource(String scenicAreaId, String scenicSpotId, String downloadUrl) {
        SdLog.d(TAG, "缓冲景点音频");
        // Tells the page that loading has begun before any network work starts.
        loadUrlOnUiThread("javascript:tourist.jsplayer.onLoading()");
        // Bound to the main looper so handleMessage runs on the UI thread, where webView.loadUrl
        // may be called; it is created before the task, so the task's messages have a handler to
        // go to.
        downloadHandler = new DownloadHandler(Looper.getMainLooper());
        downloadTask = new DownloadTask(downloadUrl);
        // Each call makes a new cached thread pool, so downloads run at once instead of queuing on
        // AsyncTask's default executor; params[0] is the area id and params[1] the spot id.
        downloadTask.executeOnExecutor(Executors.newCachedThreadPool(), new String[] {scenicAreaId, scenicSpotId});
    }
    
    /**
     * 获取音频下载路径
     * 
     * @return 默认为sd卡的app-name+"audio/nanjing"的根目录
     */
    protected String getAudioDownloadDir() {
        // Protected so a subclass can choose another root; doInBackground calls it for both the
        // containment base and the target directory.
        String dirPath = Environment.getExternalStorageDirectory() + File.separator + AppConfig.getString("app-name") + File.separator + "audio/nanjing";
        return dirPath;
    }

    /**
     * Compares canonical paths, which resolve "..", "." and symbolic links, so the check follows
     * the real location on disk rather than the text of the path.
     */
    private static boolean isInsideDir(File baseDir, File file) {
        try {
            String basePath = baseDir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            // The trailing separator keeps a sibling from passing: with base "/sd/audio",
            // "/sd/audio2/x.mp3" fails, while "/sd/audio/a1/s9.mp3" passes.
            return filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
        } catch (IOException e) {
            // A path that cannot be resolved is treated as outside the directory.
            return false;
        }
    }
    
    /**
     * 下载音频信息
     */
    private class DownloadTask extends AsyncTask<String, Integer, String> {

        private String downloadUrl;
        /**
         * Last percent forwarded to the handler; it starts at 0, so a first progress value of 0 is
         * never sent.
         */
        private int currentRate;

        protected DownloadTask(String downloadUrl) {
            this.downloadUrl = downloadUrl;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            File downloadFile = null;
            InputStream in = null;
            FileOutputStream save = null;
            try {
                // Set on the first chunk read, so a response with no bytes counts as a failure.
                boolean isSuccess = false;
                File audioDir = new File(getAudioDownloadDir());
                File downloadDir = new File(getAudioDownloadDir() + File.separator + params[0]);
                downloadFile = new File(downloadDir.getPath() + File.separator + params[1] + ".mp3");
                // Checks the directory and the file, since either id could leave the audio root.
                if (!isInsideDir(audioDir, downloadDir) || !isInsideDir(audioDir, downloadFile)) {
                    sendErrorMsg();
                    return null;
                }
                JSONObject jo = new JSONObject();
                jo.put("scenicSpotId", "");
                HttpEntity http = ServerConnector.instance().getHttpEntity(this.downloadUrl, jo.toString());
                in = http.getContent();
                // A length of zero or less means the server gave no size, and per-chunk progress
                // is then skipped.
                long fileSize = http.getContentLength();
                Log.i("downlaod server file", "name: " + " size: " + fileSize);
                if (!downloadDir.exists()) {
                    downloadDir.mkdirs();
                }
                if (downloadFile.exists()) {
                    // Removes an old copy so the stream starts from an empty file.
                    downloadFile.delete();
                }
                save = new FileOutputStream(downloadFile);
                byte[] buffer = new byte[1024];
                int len;
                int actualLen = 0;
                while ((len = in.read(buffer, 0, 1024)) != -1) {
                    save.write(buffer, 0, len);
                    actualLen += len;
                    // 服务器未给出长度时，读完后才报告完成
                    if (fileSize > 0) {
                        // The long multiply avoids int overflow on large files; 512 bytes read of
                        // 2048 gives 25.
                        publishProgress((int) (actualLen * 100L / fileSize));
                    }
                    isSuccess = true;
                }
                save.flush();
                in.close();
                save.close();
                if (!isSuccess) {
                    // An empty download leaves no file behind, so the next playAudio call will try
                    // to download again.
                    downloadFile.delete();
                    sendErrorMsg();
                } else {
                    // Guarantees a completion message when no size was known; if the loop already
                    // reported 100, onProgressUpdate drops this duplicate and only one
                    // MSG_COMPLATE is sent.
                    publishProgress(100);
                }
            } catch (Exception e) {
                // Any failure, including a network or write error in the middle of the read, is
                // reported to the page through the handler.
                sendErrorMsg();
                e.printStackTrace();
                // 不完整的文件不能留下，否则下次播放时不会重新下载
                try {
                    if (save != null) {
                        save.close();
                    }
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
                if (downloadFile != null) {
                    downloadFile.delete();
                }
            }
            return null;
        }
        
        /**
         * 发送错误信息
         */
        private void sendErrorMsg() {
            // Called from the background thread; Handler.sendMessage queues the message for the
            // main looper.
            if (downloadHandler != null) {
                Message msg = new Message();
                msg.what = MSG_ERROR;
                downloadHandler.sendMessage(msg);
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Forwards only changed percents, e.g. 25, 25, 26 sends 25 and 26.
            if (downloadHandler != null && currentRate != values[0]) {
                currentRate = values[0];
                Message msg = new Message();
                // Values under 100 are progress, and 100 means the file is complete.
                if (currentRate < 100) {
                    msg.what = MSG_PROGRESS;
                } else {
                    msg.what = MSG_COMPLATE;
                }
                msg.arg1 = currentRate;
                downloadHandler.sendMessage(msg);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    private class DownloadHandler extends Handler implements Serializable {

        private static final long serialVersionUID = 3403493638637491084L;

        public DownloadHandler(Looper looper) {
            super(looper);
        }
        
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_ERROR:
                    SdLog.d(TAG, "缓冲音频失败");
                    // Runs on the main thread because the handler uses the main looper, so the
                    // WebView is called directly here.
                    webView.loadUrl("javascript:tourist.jsplayer.onLoadError()");
                    break;
                case MSG_COMPLATE:
                    SdLog.d(TAG, "缓冲完成");
                    webView.loadUrl("javascript:tourist.jsplayer.onLoadComplete()");
                    break;
                case MSG_PROGRESS:
                    // Progress is only logged and is not passed to the page.
                    SdLog.d(TAG, "缓冲景点音频" + msg.arg1);
                    break;
            }
        }
    }
}
