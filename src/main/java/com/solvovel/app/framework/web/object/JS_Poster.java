/*
 * Exposes form upload to the web page. A JSON form description holding string params, attachments
 * and a request URL becomes a parameter map and a FormFile array. The form is then posted either
 * synchronously, returning the server reply, or asynchronously, passing the reply to a named
 * JavaScript function. Both entry points build the request the same way, and attachments come
 * either from app assets, read fully into memory, or from a file path. The application context
 * kept at construction is used only to reach the assets.
 */
package com.solvovel.app.framework.web.object;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.solvovel.app.framework.plugin.httpClient.form.FormFile;
import com.solvovel.app.framework.plugin.httpClient.post.AsyncHttpPost;
import com.solvovel.app.framework.plugin.httpClient.post.DefaultHttpPost;
import com.solvovel.app.framework.web.core.SdHybridAppPlugin;
import com.solvovel.app.framework.web.core.SdWebActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 类描述：Web功能，与表单post有关
 */
public class JS_Poster extends SdHybridAppPlugin implements Cloneable {

    public static final String JS_OBJECT_NAME = "Poster";

    /**
     * Value of an attachment's "source" that selects reading from assets; any other value,
     * including SOURCE_TYPE_SDCARD, is treated as a file path.
     */
    public static final String SOURCE_TYPE_ASSETS = "assets";

    public static final String SOURCE_TYPE_SDCARD = "sdcard";

    private Context context;

    public JS_Poster(WebView webView, SdWebActivity activity) {
        super(webView, activity);
        this.context = activity.getApplicationContext();
    }

	/*-----------------表单上传(同步方式)-----------------*/

    /**
     * 表单上传方法(同步)
     * @param formJson - 表单对象JSON
     * @return 上传反馈
     */
    @JavascriptInterface
    public String post(String formJson) {
        DefaultHttpPost httppost = new DefaultHttpPost();
        String returnMsg = "";
        try {
            // Expected shape is
            // {"params":{...},"attachs":[{"attachUrl","source","paramName"?}],"requestUrl":...}; a
            // missing params, attachs or requestUrl key, or an attachment without source, throws
            // and ends in the catch below.
            JSONObject formObj = new JSONObject(formJson);
            Map<String, String> paramsMap = new HashMap<String, String>();
            List<FormFile> formFiles = new ArrayList<FormFile>();
            JSONObject jParams = formObj.getJSONObject("params");
            for (Iterator<String> it = jParams.keys(); it.hasNext(); ) {
                String key = it.next();
                String value = jParams.getString(key);
                // getString renders a JSON null as the text "null", so both null values and the
                // literal string "null" are left out of the request.
                if(!"null".equals(value))
                    paramsMap.put(key, value);
            }
            JSONArray jAttachs = formObj.getJSONArray("attachs");
            for (int i = 0; i < jAttachs.length(); i++) {
                JSONObject jAttach = jAttachs.getJSONObject(i);
                // Attachments with an empty or "null" URL are skipped, but i still advances, so
                // later default field names keep their array index.
                if ("".equals(jAttach.getString("attachUrl")) || "null".equals(jAttach.getString("attachUrl")) || jAttach.getString("attachUrl") == null) {
                    continue;
                }
                String filePath = jAttach.getString("attachUrl");
                if (SOURCE_TYPE_ASSETS.equals(jAttach.getString("source"))) { // 从assets内获取
                    AssetManager manager = context.getResources().getAssets();
                    InputStream ins = manager.open(filePath);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    byte[] bf = new byte[1024];
                    int len = -1;
                    // Copies the whole asset into memory in 1 KB chunks until read returns -1.
                    while ((len = ins.read(bf)) != -1) {
                        baos.write(bf, 0, len);
                    }
                    ins.close();
                    byte[] bytes = baos.toByteArray();
                    // Keeps the part after the last '/': "forms/img/a.png" gives "a.png", and a
                    // path with no '/' (index -1, plus one is 0) is used whole.
                    String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
                    String paramName;
                    // optString returns the null fallback only when paramName is absent; then the
                    // field is named "attach" plus the array index, so the third entry gives
                    // "attach2".
                    if(jAttach.optString("paramName", null) != null){
                    	paramName = jAttach.getString("paramName");
                    }else{
                    	paramName = "attach" + i;
                    }
                    FormFile formFile = new FormFile(fileName, bytes, paramName);
                    formFiles.add(formFile);
                } else { // 从SD卡内获取
                    // Here attachUrl is a file path; the File itself goes to FormFile and its last
                    // name segment becomes the upload file name.
                    File file = new File(filePath);
                    String fileName = file.getName();
                    String paramName;
                    if(jAttach.optString("paramName", null) != null){
                    	paramName = jAttach.getString("paramName");
                    }else{
                    	paramName = "attach" + i;
                    }
                    FormFile formFile = new FormFile(fileName, file, paramName);
                    formFiles.add(formFile);
                }
            }

            String requestPath = formObj.getString("requestUrl");
			/*-----------------启动HTTP请求-----------------*/
            returnMsg = httppost.post(requestPath, paramsMap, formFiles.toArray(new FormFile[0]));
        } catch (Exception e) {
            Log.e("Poster", e.getMessage());
            // null: the post failed
            returnMsg = null;
        }
        return returnMsg;
    }

	/*-----------------表单上传(异步方式)-----------------*/

    /**
     * 异步表单上传方法
     * @param formJson - 表单对象JSON
     * @param callback - 回调JS-Host名称
     */
    @JavascriptInterface
    public void asyncPost(String formJson, final String callback) {
        // Builds the request exactly as post does; only the sending step differs.
        AsyncHttpPost httppost = new AsyncHttpPost();
        try {
            JSONObject formObj = new JSONObject(formJson);
            Map<String, String> paramsMap = new HashMap<String, String>();
            List<FormFile> formFiles = new ArrayList<FormFile>();
            JSONObject jParams = formObj.getJSONObject("params");
            for (Iterator<String> it = jParams.keys(); it.hasNext(); ) {
                String key = it.next();
                String value = jParams.getString(key);
                if(!"null".equals(value))
                    paramsMap.put(key, value);
            }
            JSONArray jAttachs = formObj.getJSONArray("attachs");
            for (int i = 0; i < jAttachs.length(); i++) {
                JSONObject jAttach = jAttachs.getJSONObject(i);
                if ("".equals(jAttach.getString("attachUrl")) || "null".equals(jAttach.getString("attachUrl")) || jAttach.getString("attachUrl") == null) {
                    continue;
                }
                String filePath = jAttach.getString("attachUrl");
                if (SOURCE_TYPE_ASSETS.equals(jAttach.getString("source"))) { // 从assets内获取
                    AssetManager manager = context.getResources().getAssets();
                    InputStream ins = manager.open(filePath);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    byte[] bf = new byte[1024];
                    int len = -1;
                    while ((len = ins.read(bf)) != -1) {
                        baos.write(bf, 0, len);
                    }
                    ins.close();
                    byte[] bytes = baos.toByteArray();
                    String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
                    String paramName;
                    if(jAttach.optString("paramName", null) != null){
                    	paramName = jAttach.getString("paramName");
                    }else{
                    	paramName = "attach" + i;
                    }
                    FormFile formFile = new FormFile(fileName, bytes, paramName);
                    formFiles.add(formFile);
                } else { // 从SD卡内获取
                    File file = new File(filePath);
                    String fileName = file.getName();
                    String paramName;
                    if(jAttach.optString("paramName", null) != null){
                    	paramName = jAttach.getString("paramName");
                    }else{
                    	paramName = "attach" + i;
                    }
                    FormFile formFile = new FormFile(fileName, file, paramName);
                    formFiles.add(formFile);
                }
            }

            String requestPath = formObj.getString("requestUrl");
			/*-----------------启动HTTP请求-----------------*/
            httppost.asyncPost(requestPath, paramsMap, formFiles.toArray(new FormFile[0]), new AsyncHttpPost.HttpPostCallback() {
                public void callback(Object result) {
                    // null: the post failed
                    loadUrlOnUiThread("javascript:" + callback + "(" + (result == null ? "null" : JSONObject.quote(result.toString())) + ")");
                }
            });

        } catch (Exception e) {
            Log.e("Poster", e.getMessage());
            // Failures while building the request report null to the same callback at once, so the
            // page hears back even when no request was sent.
            loadUrlOnUiThread("javascript:" + callback + "(null)");
        }
    }

    /**
     * Supplies "Poster" as this plugin's object name.
     */
    @Override
    public String getObjectName() {
        return JS_OBJECT_NAME;
    }
}
