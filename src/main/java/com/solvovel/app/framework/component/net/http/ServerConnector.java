/*
 * Sends requests to a server through one shared instance. Three synchronized methods go through
 * the Apache HTTP client: post and get both send the JSON string as the value of a form field
 * named "android" by POST, post reporting only whether the status was 200 and get parsing the body
 * into a JSON object, while getHttpEntity does a plain GET and hands back the response entity. Two
 * more methods build HttpURLConnection objects instead and touch none of the shared fields.
 * Failures are logged and turned into false or null rather than thrown, and each client call logs
 * its elapsed time in milliseconds.
 */
package com.solvovel.app.framework.component.net.http;

import android.util.Log;

import com.solvovel.app.framework.config.AppConfig;
import com.solvovel.app.framework.constants.AppConstants;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;

/**
 * 服务器连接
 */
public class ServerConnector {

    private static final String TAG = ServerConnector.class.toString();

    private HttpClient httpClient;
    private HttpPost httpRequest;
    private HttpGet httpGet;
    private HttpResponse httpResponse;
    /**
     * One shared instance, created lazily under the class lock in instance(). The request,
     * client and response fields are shared, so post, get and getHttpEntity run one at a time.
     */
    private static ServerConnector serverConnector;
    /**
     * Doubles as the form field name in every POST body and as a log tag.
     */
    private static final String CLIENT_NAME = "android";

    private ServerConnector() {
    }

    /**
     * 初始化ServerConnector类 <br>
     * 
     * @return ServerConnector
     */
    public synchronized static ServerConnector instance() {
        if (serverConnector == null)
            serverConnector = new ServerConnector();
        return serverConnector;
    }

    /**
     * 
     * POST函数 <br>
     * 
     * @param url
     *            发送地址
     * @param jsonParam
     *            json参数
     * @return 是否发送成功
     */
    public synchronized boolean post(String url, String jsonParam) {
        boolean flagUpload = false;
        // Each call makes a new request and, below, a new client, so no connection is kept between
        // calls; the finally block shuts the client down.
        httpRequest = new HttpPost(url);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        long startMillis = System.currentTimeMillis();

        try {

            params.add(new BasicNameValuePair(CLIENT_NAME, jsonParam));
            // The form body is encoded with the charset from app configuration, so a JSON value
            // {"k":1} is sent as android=%7B%22k%22%3A1%7D.
            httpRequest.setEntity(new UrlEncodedFormEntity(params, AppConfig.getString(AppConstants.P_PARAM_ENCODING)));

            Log.v(TAG, "正在连接服务器：" + url);
            httpClient = new DefaultHttpClient();
            // 获取响应
            httpResponse = httpClient.execute(httpRequest);
            // Only status 200 counts as success; any other status, including other 2xx codes,
            // returns false.
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                Log.v(CLIENT_NAME, "发送数据到服务器成功");
                flagUpload = true;
            } else {
                Log.e(TAG, "服务器返回信息失败");
            }
        } catch (SocketException e) {
            Log.e(TAG, "连接服务器失败：" + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG, "上传出现异常：" + e.getMessage());
            e.printStackTrace();
        } finally {
            // Runs on success and failure alike, so the client's connections are released before
            // returning.
            if (httpClient != null)
                httpClient.getConnectionManager().shutdown();
        }
        Log.v(TAG, "访问服务器耗时：" + (System.currentTimeMillis() - startMillis));
        return flagUpload;
    }

    /**
     * http post请求，返回JSON对象
     * 
     * @param url
     * @param jsonParam
     * @return JSONObject
     */
    public synchronized JSONObject get(String url, String jsonParam) {
        JSONObject jo = null;
        // Despite its name this method sends a POST, like post, and differs in reading and parsing
        // the response body.
        httpRequest = new HttpPost(url);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        long startMillis = System.currentTimeMillis();
        try {
            if (jsonParam == null) {
                // A null parameter becomes the literal string "get", so the server always receives
                // a non-empty field.
                jsonParam = "get";
            }
            params.add(new BasicNameValuePair(CLIENT_NAME, jsonParam));
            httpRequest.setEntity(new UrlEncodedFormEntity(params, AppConfig.getString(AppConstants.P_PARAM_ENCODING)));

            Log.v(TAG, "正在连接服务器：" + url);
            httpClient = new DefaultHttpClient();
            // 必须连通5秒，否则超时
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 5000);

            // 获取响应
            httpResponse = httpClient.execute(httpRequest);
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                String data = "";
                BufferedReader br = null;
                HttpEntity entity = httpResponse.getEntity();
                // The body is decoded as UTF-8 whatever charset the server declares.
                br = new BufferedReader(new InputStreamReader(entity.getContent(), "UTF-8"));
                for (String lineStr; (lineStr = br.readLine()) != null;) {
                    // Lines are joined without their line breaks, so a two-line body {"a": and 1}
                    // is parsed as {"a":1}.
                    data += lineStr;
                }
                // A body that is not a JSON object throws here, is caught by the general handler,
                // and the method returns null.
                jo = new JSONObject(data);
                Log.v(CLIENT_NAME, "服务器响应信息：" + data);
            } else {
                Log.e(TAG, "服务器返回信息失败");
            }
        } catch (SocketException e) {
            Log.e(TAG, "连接服务器失败：" + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG, "下载出现异常：" + e.getMessage());
            e.printStackTrace();
        } finally {
            if (httpClient != null)
                httpClient.getConnectionManager().shutdown();
        }
        Log.v(TAG, "访问服务器耗时：" + (System.currentTimeMillis() - startMillis));
        return jo;
    }

    /**
     * http get请求
     * 
     * @param url
     * @param jsonParam
     * @return HttpEntity
     */
    public synchronized HttpEntity getHttpEntity(String url, String jsonParam) {
        httpGet = new HttpGet(url);

        long startMillis = System.currentTimeMillis();
        HttpEntity entity = null;
        try {
            Log.v(TAG, "正在连接服务器：" + url);
            httpClient = new DefaultHttpClient();
            // 获取响应
            httpResponse = httpClient.execute(httpGet);
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                entity = httpResponse.getEntity();
                Log.v(CLIENT_NAME, "服务器返回信息成功");
            } else {
                Log.e(TAG, "服务器返回信息失败");
            }
        } catch (SocketException e) {
            Log.e(TAG, "连接服务器失败：" + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG, "下载出现异常：" + e.getMessage());
            e.printStackTrace();
        } finally {
            // A returned entity is read and closed by the caller, so only a client without one is
            // shut down here.
            if (entity == null && httpClient != null)
                httpClient.getConnectionManager().shutdown();
        }
        Log.v(TAG, "访问服务器耗时：" + (System.currentTimeMillis() - startMillis));
        // Null for any status other than 200 or on an exception; the client is then already shut
        // down.
        return entity;
    }

    /**
     * HttpGet请求 获得 HttpUrlConnection 对象
     * 
     */
    public HttpURLConnection getConnection(String url, String jsonParam) {
        // Not synchronized and uses no shared field; the connection is opened but not connected,
        // with the default GET method, so the caller sets options and connects.
        HttpURLConnection urlConn = null;
        try {
            URL u = new URL(url);
            urlConn = (HttpURLConnection) u.openConnection();
        } catch (MalformedURLException e) {
            Log.e(TAG, "访问路径错误：" + e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            Log.e(TAG, "连接服务器失败：" + e.getMessage());
            e.printStackTrace();
        }
        // Null only when the URL is malformed or opening fails.
        return urlConn;
    }

    /**
     * HttpPost 方式请求 获得 HttpUrlConnection 对象
     * 
     */
    public HttpURLConnection getConnectionPost(String url, String jsonParam) {
        HttpURLConnection urlConn = null;
        try {
            URL u = new URL(url);
            urlConn = (HttpURLConnection) u.openConnection();
            // Five-second connect timeout, the same limit get uses.
            urlConn.setConnectTimeout(5000);
            urlConn.setDoOutput(true);
            urlConn.setUseCaches(false); // Post 请求不能使用缓存
            urlConn.setRequestMethod("POST");
            urlConn.setInstanceFollowRedirects(true);
            urlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // 连接，此前的配置必须在connect之前完成
            urlConn.connect();
            DataOutputStream dos = new DataOutputStream(urlConn.getOutputStream());
            // The JSON string is URL-encoded with the configured charset under the field name
            // "android", giving the same body post sends, for example android=%7B%22k%22%3A1%7D
            // for {"k":1}.
            String param = CLIENT_NAME + "=" + URLEncoder.encode(jsonParam, AppConfig.getString(AppConstants.P_PARAM_ENCODING));
            // The encoded text is plain ASCII, so the platform default charset used by getBytes
            // gives the same bytes.
            dos.write(param.getBytes());
            dos.flush();
            dos.close();
            // 此方法在底层会发送请求，获取服务器返回的数据
            urlConn.getResponseCode();
        } catch (MalformedURLException e) {
            Log.e(TAG, "访问路径错误：" + e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            Log.e(TAG, "连接服务器失败：" + e.getMessage());
            e.printStackTrace();
        }
        // Null when the URL is malformed or opening fails; otherwise the connection is returned,
        // and after a successful getResponseCode its status and response stream are ready to read.
        return urlConn;
    }

}
