/*
 * Hosts the app's WebView and wires native services into it. onCreate adds the qq and sina login
 * bridges, shows the WebView, starts push and starts the location client taken from the
 * application, while configure adds the upgrade, map, phone, download, audio and link plugins. The
 * back key walks WebView history and exits only on a second press within exitDelay, on the listed
 * top-level pages or when there is no history. Lifecycle callbacks keep isForeground, push and
 * analytics in step and restart or stop location updates.
 */
package com.lorsano.tourist;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.lorsano.tourist.listener.AuthListener;
import com.lorsano.tourist.listener.BaseUiListener;
import com.lorsano.tourist.listener.LogOutRequestListener;
import com.lorsano.tourist.loginlogout.QQ;
import com.lorsano.tourist.loginlogout.SinaLoginLogout;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.solvovel.app.framework.web.core.SdWebActivity;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;

public class MainActivity extends SdWebActivity {
    /**
     * Static, so it is created once per process and reused by later activity instances.
     */
    public static Tencent mTencent;

    /**
     * True between onResume and onPause.
     */
    public static boolean isForeground = false;

    // 控制退出
    private long exitTime;
    private int exitDelay = 2000; // 可接受的退出延长时间(毫秒)
    
    /**
     * The field initializer can use APP_KEY because it is a static constant, set before any
     * instance exists.
     */
    private AuthListener mLoginListener = new AuthListener(this, APP_KEY);
    private LogOutRequestListener mLogoutListener = new LogOutRequestListener();
 
    // 微博登录登出
    private SinaLoginLogout sinaLoginLogout;
    /**
     * Permission scopes requested when the sina object is authorized in onCreate.
     */
    public static final String SCOPE =
            "email,direct_messages_read,direct_messages_write,"
                    + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                    + "follow_app_official_microblog," + "invitation_write";

    /**
     * 微博认证授权回调地址
     */
    public static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";

    private static final String APP_ID = "YOUR_QQ_APP_ID";// 应用的APPID
    private static final String APP_KEY = "YOUR_WEIBO_APP_KEY";// 应用的KEY

    // 退出的url
    private String[] exitUrls = {"/home.html", "/guide.html", "/download.html", "/message.html", "/more.html"};
    
        
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Creates the instance only the first time.
        if (mTencent == null) {
            mTencent = Tencent.createInstance(APP_ID, getApplicationContext());
        }
        // QQ登录
        IUiListener loginListener = new BaseUiListener(this,mTencent);
        // 添加qq登录分享回调函数
        webView.addJavascriptInterface(new QQ(this, mTencent, loginListener), "qq");
        // 微博登录
        sinaLoginLogout = new SinaLoginLogout();
        // 设置授权信息，初始化微博对象
        sinaLoginLogout.setWeiboAuthInfo(this, APP_KEY, REDIRECT_URL, SCOPE, mLoginListener);
        // sina退出回调函数
        sinaLoginLogout.setLogoutListener(mLogoutListener);
        // The page reaches the Weibo login and logout object as "sina".
        webView.addJavascriptInterface(sinaLoginLogout, "sina");
        
        // Shows the WebView after both login bridges are registered.
        setContentView(webView);
        JPushInterface.init(getApplicationContext()); // 极光推送初始化

        // 百度地图
        mLocationClient = ((LocationApplication) getApplication()).mLocationClient;
        // Options must be set before start() on the next call.
        initLocation();
        
       
        mLocationClient.start();
    }

    @Override
    protected String setHomeUrl() {
        // The start page is loaded from the app's bundled assets.
        return "file:///android_asset/www/index.html";
    }

    @Override
    protected void configure(WebView _webView) {
        //升级模块
        _webView.addJavascriptInterface(new JS_Upgrade(_webView, this), "Upgrade");
        
        //地图模块
        _webView.addJavascriptInterface(new JS_Map(_webView, this), "Map");
        
        //拨打电话
        _webView.addJavascriptInterface(new JS_Phone(_webView, this), "Phone");

        //文件下载模块
        _webView.addJavascriptInterface(new JS_Download(_webView, this),"JS_Download");
        
        // 音频插件
        _webView.addJavascriptInterface(new JS_ScenicAudio(_webView, this), JS_ScenicAudio.JS_OBJECT_NAME);
        
        // Registered as "link", the name the page uses to reach JS_Link.
        _webView.addJavascriptInterface(new JS_Link(_webView, this), "link");
    }

    /*
     * 监听返回键，判断如果是home页面则双击退出
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Defaults to true, so the key is consumed unless the superclass handles it.
        boolean isExit = true;
        if (webView == null) {
            finish();
        } else {
            // Back on a URL such as ".../www/home.html" matches "/home.html" and goes to the exit
            // check, not history.
            if (keyCode == KeyEvent.KEYCODE_BACK && webView.getUrl() != null && isExitApp(webView.getUrl())) {
                isExit = exitAfterDobuleClick();
            } else if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                webView.goBack();
            } else if (keyCode == KeyEvent.KEYCODE_BACK && !webView.canGoBack()) {
                // With no history left, back also needs a double press to exit.
                isExit = exitAfterDobuleClick();
            } else {
                isExit = super.onKeyDown(keyCode, event);
            }
        }
        return isExit;
    }

    /**
     * 双击退出
     */
    private boolean exitAfterDobuleClick() {
        // exitTime starts at 0, so the first press always shows the prompt; a second press within
        // 2000 ms exits.
        if ((System.currentTimeMillis() - exitTime) > exitDelay) {
            Toast.makeText(this, "再按一次返回键退出", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            finish();
            // Ends the whole process after finishing the activity.
            System.exit(0);
        }
        return true;
    }

    /**
     * 判断是否是关闭应用的url
     * 
     * @param _url
     * @return
     */
    private boolean isExitApp(String _url) {
        boolean flag = false;
        for (String exitUrl : exitUrls) {
            // Substring match, so the page name can appear anywhere in the URL, including before a
            // query string.
            if (_url.contains(exitUrl)) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * 更改用于通知消息的图标
     */
    @Override
    protected int getNotificationDrawable() {
        return R.drawable.icon_notification;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mTencent != null) {
            // Passes the result to the QQ SDK so its login and share listeners receive it.
            mTencent.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    @Override
    protected void onResume() {
        isForeground = true;
        super.onResume();
        JPushInterface.onResume(this);
        MobclickAgent.onResume(this);
        // Restarts location updates after onStop stopped them.
        mLocationClient.start();
    }
    
    @Override
    protected void onPause() {
        isForeground = false;
        super.onPause();
        JPushInterface.onPause(this);
        MobclickAgent.onPause(this);
    }
    
    
    @Override
    protected void onStop() {
        // Stops location updates while the activity is not visible.
        mLocationClient.stop();
        super.onStop();
    }
    
    //=============================================================================
    // 百度地图 
    //=============================================================================
    private LocationClient mLocationClient;
    
    /**
     * High-accuracy mode, applied in initLocation.
     */
    private  LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
    
    private  MyHandler myHandler;
    
    /**
     * Coordinate type requested from the location client.
     */
    private  String tempcoor = "gcj02";
    private  class MyHandler extends Handler {

        public MyHandler(Looper looper) {
            super(looper);
        }
        
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                // Code 1 carries a BDLocation in obj and shows its longitude and latitude.
                case 1: // 定位成功
                    BDLocation currentLocation = (BDLocation)msg.obj;
                    if (currentLocation != null) {
                        Toast.makeText(getApplicationContext(), currentLocation.getLongitude() + ", " + currentLocation.getLatitude(), Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    }
    
    private void initLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(tempMode);
        option.setCoorType(tempcoor);
        // Requests a fix every 1000 ms while the client runs.
        option.setScanSpan(1000);
        option.setIsNeedAddress(false);
        mLocationClient.setLocOption(option);
    }
}
