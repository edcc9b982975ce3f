package com.jalsafen.perksdk;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows one of the SDK's web pages: the intent's "url", or the portal, with the
 * "com.android.browser.headers" bundle as request headers.
 */
public class PerkSDKActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String url = getIntent().getStringExtra("url");
		if (url == null) {
			url = URLConstants.portalURL + "?" + Functions.idParams();
		}
		Map<String, String> headers = new HashMap<String, String>();
		Bundle bundle = getIntent().getBundleExtra("com.android.browser.headers");
		if (bundle != null) {
			for (String key : bundle.keySet()) {
				headers.put(key, bundle.getString(key));
			}
		}

		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String pageUrl) {
				// The login page ends on its success address once the user has signed in.
				if (pageUrl.startsWith(URLConstants.sucessSignIn)) {
					new Functions.userInfoGET().execute();
					finish();
				}
			}
		});
		setContentView(webView);
		webView.loadUrl(url, headers);
	}
}
