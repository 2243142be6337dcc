/*
 * Shows a web page whose URL comes from the intent extra or from saved state.
 */
package com.dranodex.gifboom;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.dranodex.gifboom.util.IntentUtils;

public class WebviewActivity extends FragmentActivity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_activity);
		
		webView = (WebView) findViewById(R.id.webView);
		
		String url = IntentUtils.getStringOrExtra("com.dranodex.gifboom.url", getIntent(), savedInstanceState);
		// With no URL the WebView is left empty rather than given null.
		if (url != null) {
			webView.loadUrl(url);
		}
	}
}
