/*
 * Shows bundled HTML help pages in a WebView and lets the hardware Back key step through page
 * history before it leaves the screen. onCreate wires up the WebView, a client built with this
 * activity, and two button listeners. The WebView's own history is written into the instance
 * Bundle on save and read back when the activity is recreated, so the current page is kept.
 */
package com.fenreto.android.rdpclient.trial;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import unnamed.HelpBackClickListener;
import unnamed.HelpCloseClickListener;
import unnamed.HelpWebViewClient;

public final class HelpActivity extends Activity {
	private WebView webView;
	private Button backButton;

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.help);
		webView = (WebView) findViewById(R.id.help_contents);
		webView.setWebViewClient(new HelpWebViewClient(this, (byte) 0));
		
		// A saved Bundle means the activity is being recreated, so the WebView history is restored
		// instead of reloading the start page, which would lose the user's place.
		if(savedInstanceState != null)
			webView.restoreState(savedInstanceState);
		else
			webView.loadUrl("file:///android_asset/html/index.html");
		
		backButton = (Button)findViewById(R.id.back_button);
		backButton.setOnClickListener(backListener);
		
		final Button doneButton = (Button)findViewById(R.id.done_button);
		doneButton.setOnClickListener(doneListener);
	}

	@Override
	public final void onResume() {
		super.onResume();
	}
	
	@Override
	protected final void onSaveInstanceState(Bundle outState) {
		webView.saveState(outState);
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		
		// Back is consumed only while the WebView has history to return to; otherwise the default
		// handling runs, which normally finishes the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()){
			webView.goBack();
			result = true;
		} else
			result = super.onKeyDown(keyCode, event);
		
		return result;
	}

	/**
	 * These static accessors expose the private views to code that holds only the activity
	 * instance.
	 */
	public static WebView getWebView(final HelpActivity parent) {
		return parent.webView;
	}

	public static Button getBackButton(final HelpActivity parent) {
		return parent.backButton;
	}
	
	/**
	 * Field initializers run during construction, before onCreate, so both listeners already exist
	 * when onCreate attaches them.
	 */
	private final View.OnClickListener backListener = new HelpBackClickListener(this);
	
	private final View.OnClickListener doneListener = new HelpCloseClickListener(this);
}
