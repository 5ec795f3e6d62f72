/*
 * Activity that hosts a full-window iWeb and forwards lifecycle, key, permission and
 * activity-result events to page JavaScript as calls on app.android…X functions. onCreate builds
 * the layout, applies system-bar and keyboard padding, gives the web view an AppInfo, initialises
 * it and keeps its bridge object. fullscreenView, customViewCallback and systemUiVisibility hold
 * the state of a fullscreen custom view, which hideCustomView tears down.
 */
package i7;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.Arrays;

public class iActivityQ extends AppCompatActivity {

	public iWeb webView;
	public app jsBridge = null;
	public FrameLayout fullscreenView = null;
	public WebChromeClient.CustomViewCallback customViewCallback;
	public int systemUiVisibility;
	
	/**
	 * The try/catch wrapper swallows page-side errors, for instance when a handler function is not
	 * defined.
	 */
	private void evaluateJs(String code) {
		webView.js("try{" + code + "}catch(e){}");
	}
	
	public static void setOnApplyWindowInsetsListener(final View rootView) {
		if (rootView == null) return;

		ViewCompat.setOnApplyWindowInsetsListener(rootView, (view, windowInsets) -> {
			// 获取系统栏
			Insets systemBarsInset = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());

			// 获取键盘的尺寸
			Insets imeInset = windowInsets.getInsets(WindowInsetsCompat.Type.ime());

			// 判断键盘是否显示
			boolean imeVisible = windowInsets.isVisible(WindowInsetsCompat.Type.ime());

			// 根据键盘是否显示来设置底部Padding
			view.setPadding(0, systemBarsInset.top, 0, imeVisible ? imeInset.bottom : systemBarsInset.bottom);

			return ViewCompat.onApplyWindowInsets(view, windowInsets);
		});
	}

	/**
	 * Removes the fullscreen view from its parent, restores the saved system UI flags, empties and
	 * drops the view, and only then tells WebChromeClient the custom view is hidden.
	 */
	public final void hideCustomView() {
		if (this.fullscreenView != null) {
			Context context = this.fullscreenView.getContext();
			ViewParent parent = this.fullscreenView.getParent();
			((ViewGroup) parent).removeView(this.fullscreenView);
			if (context instanceof Activity) {
				((Activity) context).getWindow().getDecorView().setSystemUiVisibility(this.systemUiVisibility);
			}
			this.fullscreenView.removeAllViews();
			this.fullscreenView = null;
			if (this.customViewCallback != null) this.customViewCallback.onCustomViewHidden();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Without an intent, JavaScript receives the text 'null' rather than a JS null.
		String result = "null";
		if(data != null) {
			 // escaped for use inside a single-quoted JS string
			 result = String.valueOf(data.getData()).replace("\\", "\\\\").replace("'", "\\'");
		}
		// Page JavaScript is notified first, then the superclass, then iWeb's own result handling.
		evaluateJs("app.androidActivityResultX("+ requestCode + ", " + resultCode + ", '" + result + "')");
		super.onActivityResult(requestCode, resultCode, data);
		webView._onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		applicationMainQ.setApp(this);
		ViewGroup.LayoutParams lParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		RelativeLayout mLayout = new RelativeLayout(this);
		mLayout.setLayoutParams(lParams);
		webView = new iWeb(this);
		webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mLayout.addView(this.webView);
		setContentView(mLayout, lParams);
		setOnApplyWindowInsetsListener(mLayout);
		// This constructor leaves ppn null, so AppInfo sets up no logger or cache here.
		webView.appInfo = new AppInfo(this);
		webView.initWeb(null);
		// Takes whatever iWeb.app holds after initWeb, before webView.app() is called.
		jsBridge = webView.app;
		webView.app();
	}

	@Override
	protected void onDestroy() {
		// Lifecycle hooks call JavaScript before the superclass method, so the page runs while the
		// activity is still in its previous state.
		evaluateJs("app.androidDestroyX()");
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back while fullscreenContainer is set only leaves the custom view and consumes the key.
		// Every other key is reported to JavaScript first, then 导航键响应 decides whether the system
		// sees it.
		if (keyCode != KeyEvent.KEYCODE_BACK || this.webView.fullscreenContainer == null) {
			evaluateJs("app.androidKeyDownX("+ keyCode + ", " + event.getRepeatCount() +")");
			if (applicationMainQ.导航键响应 == 1 || applicationMainQ.导航键响应 == 2) {
				return true;
			} 
			return super.onKeyDown(keyCode, event);
		}
		webView.onHideCustomViewX();
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		evaluateJs("app.androidKeyUpX("+ keyCode + ", " + event.getRepeatCount() +")");
		if (applicationMainQ.导航键响应 == 1 || applicationMainQ.导航键响应 == 3) {
			return true;
		} 
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onPause() {
		evaluateJs("app.androidPauseX()");
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Both arrays reach JavaScript as their Arrays.toString text, e.g.
		// '[android.permission.CAMERA]' and '[0]', not as JS arrays.
		evaluateJs("app.androidRequestPermissionsResultX("+ requestCode + ", '" + Arrays.toString(permissions)
				+ "', '" + Arrays.toString(grantResults) + "')");
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onRestart() {
		evaluateJs("app.androidRestartX()");
		super.onRestart();
	}

	@Override
	protected void onResume() {
		evaluateJs("app.androidResumeX()");
		super.onResume();
	}

	@Override
	protected void onStop() {
		evaluateJs("app.androidStopX()");
		super.onStop();
	}

}
