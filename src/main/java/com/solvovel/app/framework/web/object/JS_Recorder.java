/*
 * Gives the web page start, stop and output-path access to one recorder, a CommonRecorder created
 * with the plugin. All three calls therefore act on the same recorder instance.
 */
package com.solvovel.app.framework.web.object;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.solvovel.app.framework.plugin.recording.AbstractRecodingManager;
import com.solvovel.app.framework.web.common.CommonRecorder;
import com.solvovel.app.framework.web.core.SdHybridAppPlugin;
import com.solvovel.app.framework.web.core.SdWebActivity;

/**
 * 类描述：Web功能，用于执行系统录音功能
 */
public class JS_Recorder extends SdHybridAppPlugin implements Cloneable {

    public static final String JS_OBJECT_NAME = "Recorder";

    private AbstractRecodingManager recorder;

    public JS_Recorder(WebView webView, SdWebActivity activity) {
        super(webView, activity);
        this.recorder = new CommonRecorder();
    }

    /*-----------------开启录音-----------------*/

    @JavascriptInterface
    public void startRecord() {
        this.recorder.start();
    }

    /*-----------------停止录音-----------------*/

    @JavascriptInterface
    public void stopRecord() {
        this.recorder.stop();
    }
    
    /*-----------------返回当前录音路径-----------------*/
    @JavascriptInterface
    public String getCurrentRecordFilePath() {
        // Reads the output path from the same recorder that startRecord and stopRecord drive.
        return this.recorder.getOutputFile();
    }

    @Override
    public String getObjectName() {
        return JS_OBJECT_NAME;
    }
}
