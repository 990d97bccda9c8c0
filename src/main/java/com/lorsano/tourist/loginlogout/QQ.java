/*
 * Wraps a Tencent SDK instance for QQ login and logout from MainActivity. qqLogin starts the SDK
 * login only when no session is valid, and the listener given to the constructor receives the
 * result. qqLogout ends a valid session, and in both branches it runs the page's afterLogout()
 * script in the activity's WebView.
 */
package com.lorsano.tourist.loginlogout;

import android.os.SystemClock;
import android.util.Log;

import com.lorsano.tourist.MainActivity;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

public class QQ {

	Tencent mTencent;   
	MainActivity main;
    IUiListener loginListener;
	
	public QQ(MainActivity main,Tencent tencent , IUiListener loginListener)
    {
       this.main=main;
       this.mTencent=tencent;
       this.loginListener=loginListener;
    }
   
	public void qqLogin()
	{
		if (!mTencent.isSessionValid())
		{
			mTencent.login(main, "all", loginListener);	
			Log.d("SDKQQAgentPref", "FirstLaunch_SDK:" + SystemClock.elapsedRealtime());	
	    }
	}
       
    public void afterLogin(String openid )
    {
    }
    
    public void qqLogout()
    {
      	   if (mTencent.isSessionValid())
		   {
			   mTencent.logout(this.main);
			   this.main.webView.loadUrl("javascript:afterLogout()");
		   }
      	   else
      	   {
      		  this.main.webView.loadUrl("javascript:afterLogout()");
      	   }
    }
    
    
}
