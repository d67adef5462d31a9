/*
 * Connects a WebView, a progress client and a JavaScript bridge.
 */
package common.library;

import android.webkit.WebView;

public class WebViewBinder{
	private WebView webView;
	private ProgressUrlClient client;
	private JsBridge bridge;
	public WebViewBinder(WebView webView,ProgressUrlClient client,JsBridge bridge){
		this.webView=webView;
		this.client=client;
		this.bridge=bridge;
	}
	/**
	 * The bridge is given its name and WebView before it is exposed. It is registered as
	 * "Android_" plus homeUrl, and replies address plain homeUrl.
	 */
	public void bind(){
		bridge.setBridgeName(client.getHomeUrl());
		bridge.setWebView(webView);
		webView.setWebChromeClient(client);
		webView.addJavascriptInterface(bridge,"Android_"+client.getHomeUrl());
	}
}
