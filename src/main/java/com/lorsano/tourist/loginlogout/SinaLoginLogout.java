/*
 * Drives Sina Weibo login and logout for MainActivity through one onClick toggle. A
 * setWeiboAuthInfo overload must run first to supply the AuthInfo and the outer auth listener. The
 * activity must also forward onActivityResult so the SSO handler can finish authorization. On
 * login the parsed token is stored before each callback is relayed to the outer listener. Logout
 * sends that stored token, and when the server confirms it clears the token and calls the page's
 * afterLogout().
 */
package com.lorsano.tourist.loginlogout;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.lorsano.tourist.MainActivity;
import com.lorsano.tourist.listener.LogOutRequestListener;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.LogoutAPI;
import com.sina.weibo.sdk.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SinaLoginLogout {
	private static final String TAG = "SinaLoginLogout";
	/**
	 * Set by either setWeiboAuthInfo overload; login builds the SSO handler from it and logout
	 * reads its app key.
	 */
	private AuthInfo mAuthInfo;

    /** 封装了 "access_token"，"expires_in"，"refresh_token"，并提供了他们的管理功能  */
    private Oauth2AccessToken mAccessToken;

    private SsoHandler mSsoHandler;
    
    
    /**
     * Receives the raw logout response or exception after this class has handled it.
     */
    private RequestListener mLogoutListener;

	/**
	 * Only the five-argument setWeiboAuthInfo assigns this; it is used for the SSO handler, the
	 * logout API and the WebView script calls.
	 */
	private MainActivity main;
	
    private WeiboAuthListener mAuthListener;
    
    public SinaLoginLogout() {
    	
    }
    
    public void setWeiboAuthInfo(AuthInfo authinfo , WeiboAuthListener authListener) {
        mAuthInfo = authinfo;
        mAuthListener = authListener;
    }
    
    /**
     * If AuthInfo construction throws, the exception is printed and mAuthInfo keeps its earlier
     * value, while main and the listener are still set.
     */
    public void setWeiboAuthInfo(MainActivity cur,String appKey, String redirectUrl, String scope , WeiboAuthListener authListener)
    {
    	try {
    		main = cur;
    		mAuthInfo = new AuthInfo(cur, appKey, redirectUrl, scope);
    	}catch(Exception e)
    	{
    		 e.printStackTrace();
		     System.out.println(e);
    	}
    	mAuthListener = authListener;
    }
    
    /**
     * Lets a token obtained elsewhere be used; with a valid non-null token the next onClick logs
     * out instead of logging in.
     */
    public void setLogoutInfo(Oauth2AccessToken accessToken , LogOutRequestListener logoutListener)
    {
    	mAccessToken = accessToken;
    	mLogoutListener = logoutListener;
    	if(mAccessToken!=null)
    	{
    		mAccessToken.isSessionValid();
    	}
    }
    
    public void setLogoutListener(LogOutRequestListener logoutListener)
    {
    	mLogoutListener = logoutListener;
    }
    public void onActivityResult(int requestCode,int resultCode,Intent data)
    {
    	    /**
             * 当 SSO 授权 Activity 退出时，该函数会被调用。
             */
    	
            if (mSsoHandler != null) {
                // The handler exists only after login() has run, so results that arrive earlier
                // are dropped.
                mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
    }
    
    public void onClick() {
    	// A null or expired token means login, so after a successful logout clears mAccessToken
    	// the next click starts login again.
    	if(mAccessToken!=null && mAccessToken.isSessionValid()) {
            logout();
        }
        else {
        	login();
        }
    }

    /**
     * 登录处理。
     */
    private void login() {
    	Log.i(TAG, "sina to login");
        
        // The handler is made once and reused; with no AuthInfo none is made and the else branch
        // logs an error.
        if (mSsoHandler == null&&mAuthInfo!=null) {
            mSsoHandler = new SsoHandler(main, mAuthInfo);
        }	
        if(mSsoHandler!=null)
    	{
        	// The inner listener stores the token before the outer listener sees the same Bundle.
        	mSsoHandler.authorizeWeb(new WeiboAuthListener()
            {
                @Override
                public void onComplete(Bundle values)
                {
                     // 从 Bundle 中解析 Token
                     mAccessToken = Oauth2AccessToken.parseAccessToken(values);
                     mAccessToken.isSessionValid();
                     if(mAuthListener!=null)
               	   	 {
               		     mAuthListener.onComplete(values);
               	   	 }
                }

                @Override
                public void onCancel() {
                	if(mAuthListener!=null)
                    {
                    	mAuthListener.onCancel();
                    }
                }

                @Override
                public void onWeiboException(WeiboException e) {
                	if(mAuthListener!=null)
                    {
                	mAuthListener.onWeiboException(e);
                    }
                }
            });
    	}
        	
        else {
            LogUtil.e(TAG, "Please setWeiboAuthInfo(...) for first");
        }
    }

    /**
     * 登出处理。
     */
    private void logout() {
        // Without a valid token no request is sent and the logout listener is not called.
        if (mAccessToken != null && mAccessToken.isSessionValid()) {
            LogUtil.i(TAG, "Click to logout");
            /**
             * 异步方式向 sina weibo 发起登出请求。登出成功时清空当前 Token，
             * 并通知页面执行 afterLogout()。
             */
            new LogoutAPI(main, mAuthInfo.getAppKey() /* 应用的 App Key */, mAccessToken /* 用于登出的 Token */)
                    .logout(new RequestListener() {

                        @Override
                        public void onComplete(String response) {
                            if (!TextUtils.isEmpty(response)) {
                                try {
                                    JSONObject obj = new JSONObject(response);
                                    // With no error field, the logout counts as done only when
                                    // result is the string true, in any case.
                                    if(obj.isNull("error"))
                                    {
                                    String value = obj.getString("result");
                                    if ("true".equalsIgnoreCase(value)) {
                                    	mAccessToken = null;
                                    	main.webView.loadUrl("javascript:afterLogout()");
                                    }
                                    }
                                    else
                                    {
                                      // Error code 21317 is handled like a successful logout: the
                                      // token is dropped and the page is notified.
                                      String value=obj.getString("error_code");
                                      if(value.equals("21317")){
                                    	  mAccessToken = null;
                                    	  main.webView.loadUrl("javascript:afterLogout()");
                                      }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            
                            // Runs for every non-exception response, including empty ones and ones
                            // that left the token in place.
                            if(mLogoutListener!=null)
                            {
                            	mLogoutListener.onComplete(response);
                            }
                        }

                        @Override
                        public void onWeiboException(WeiboException e) {
                            // A failed request keeps mAccessToken, so a later click tries logout
                            // again.
                            LogUtil.e(TAG, "WeiboException： " + e.getMessage());;
                            
                            if(mLogoutListener!=null)
                            {
                            	mLogoutListener.onWeiboException(e);
                            }
                           
                        }
                    });
        }
    }
}
