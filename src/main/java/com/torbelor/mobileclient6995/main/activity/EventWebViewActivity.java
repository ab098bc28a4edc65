/*
 * Displays the event page whose address arrives in the "event_url" intent extra inside a WebView,
 * with a progress bar and back-key navigation through the page history. MyWebViewClient keeps
 * every link inside this WebView and records each page start in mCurrentUrl. ActivitJs reads that
 * value when page script asks for the device id and login phone, and answers only while the
 * current page's host matches the host of the starting address. Without a network connection
 * onCreate stops after the toast, so no page loads and mWebView stays null.
 */
package com.torbelor.mobileclient6995.main.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.torbelor.mobileclient6995.BaseActivity;
import com.torbelor.mobileclient6995.R;
import com.torbelor.mobileclient6995.utils.LogUtils;
import com.torbelor.mobileclient6995.utils.ShowToast;
import com.torbelor.mobileclient6995.utils.Utils;
import com.torbelor.mobileclient6995.view.TitleBarUtils;

import org.json.JSONObject;

@SuppressLint("JavascriptInterface")
public class EventWebViewActivity extends BaseActivity {
	
	private WebView mWebView;
	private ProgressBar mPb;
	private String MSISDN;
	/**
	 * Host of the starting address, set once in initData; it is null when the extra is missing,
	 * and isEventPage then always returns false.
	 */
	private String mEventHost;
	/**
	 * Written on the UI thread in initData and onPageStarted, and read by json2html on the
	 * WebView's bridge thread, hence volatile.
	 */
	private volatile String mCurrentUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event);
		TitleBarUtils.setTitle(this, getString(R.string.main_menu_event));
		TitleBarUtils.bindBackButton(this);
		
		if(!Utils.isNetworkConnected(this)) {
			ShowToast.makeShortText(this, getString(R.string.toast_net_is_not_active));
			return;
		}
		initView();
		initData();
		
		if(Utils.isAlreadyLogin(mSharedPre)) {
			MSISDN = mSharedPre.getString("last_login_phone", "");
		} else {
			MSISDN = "";
		}
	}
	
	private void initView() {
		mPb = (ProgressBar) findViewById(R.id.pb);
		mWebView = (WebView) findViewById(R.id.event_wv);
		mWebView.setWebViewClient(new MyWebViewClient());
		mWebView.setWebChromeClient(new MyWebChromeClient());
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView.getSettings().setDatabaseEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		/**
		 * 如果版本大于等于4.4，就自动加载图片，
		 * 如果低于4.4，则等页面加载完成后再加载图片
		 */
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			mWebView.getSettings().setLoadsImagesAutomatically(true);
		} else {
			mWebView.getSettings().setLoadsImagesAutomatically(false);
		}
	}
	
	private void initData() {
		String url = getIntent().getStringExtra("event_url");
		mEventHost = url != null ? Uri.parse(url).getHost() : null;
		mCurrentUrl = url;
		// The interface is registered before loadUrl so the first page can already reach it. Page
		// script finds it under this exact name. Before 4.2 every public method of it, getClass()
		// included, is open to page script, so older versions get no bridge.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			mWebView.addJavascriptInterface(new ActivitJs(this), "MobileClient6995AC");
		}
		mWebView.loadUrl(url);
	}
	
	/**
	 * Compares only hosts, ignoring letter case: a page on the starting host with another path,
	 * scheme or port matches. A page on any other host does not match, and neither does an address
	 * that has no host.
	 */
	private boolean isEventPage(String pageUrl) {
		if (pageUrl == null || mEventHost == null) {
			return false;
		}
		return mEventHost.equalsIgnoreCase(Uri.parse(pageUrl).getHost());
	}
	
	public class ActivitJs {
		private Context context;
		public ActivitJs(Context context) {
			this.context = context;
		}
		/**
		 * Page script calls this on a thread other than the UI thread, using the name given in
		 * initData. For a page off the starting host it returns "{}", so the IMEI and phone go
		 * only to pages on that host; the check uses the last page that started loading.
		 */
		@JavascriptInterface
		public String json2html() {
			JSONObject obj = new JSONObject();
			if (!isEventPage(mCurrentUrl)) {
				return obj.toString();
			}
			try {
				/**
				 * IMEI
				 */
				obj.put("IMEI", Utils.getDeviceId(context));
				/**
				 * 用户的手机号：已登陆的用户则直接传其登陆手机号；未登陆的用户传为空值
				 */
				obj.put("MSISDN", MSISDN);
				LogUtils.i("wk", "设备号"  + Utils.getDeviceId(context));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return obj.toString();
		}
	}
	
	public class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			mCurrentUrl = url;
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			//如果子界面加载时，图片没有加载，那么就让它去加载
			if(!(mWebView.getSettings().getLoadsImagesAutomatically())) {
				mWebView.getSettings().setLoadsImagesAutomatically(true);
			}
		}
	}
	
	public class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			mPb.setProgress(newProgress);
			if(newProgress == 100) {
				mPb.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// mWebView is null when onCreate stopped for lack of network, so back then goes straight
		// to the default handling. Otherwise back steps through the page history first and leaves
		// the activity only when there is none.
		if(event != null && mWebView != null && keyCode == KeyEvent.KEYCODE_BACK) {
			if(mWebView.canGoBack()) {
				mWebView.goBack();
				return true;
			} 
		}
		return super.onKeyDown(keyCode, event);
	}

}
