/*
 * A WebChromeClient that watches page load progress and opens pageUrl once a load passes 25
 * percent. It also holds homeUrl, which the binder uses for the bridge names.
 */
package common.library;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class ProgressUrlClient extends WebChromeClient{
	private String homeUrl;
	private String pageUrl;
	private boolean loaded;
	public ProgressUrlClient(String homeUrl,String pageUrl){
		this.homeUrl=homeUrl;
		this.pageUrl=pageUrl;
	}
	String getHomeUrl(){
		return homeUrl;
	}
    @Override
    public void onProgressChanged(WebView webview, int newProgress) {
		// Loads pageUrl once each time progress passes 25%
		if(newProgress>25){
			if(!loaded){
				webview.loadUrl(pageUrl);
				SensorsDataAutoTrackHelper.loadUrl2(webview,pageUrl);
				loaded=true;
			}			
		}else{
			// The flag is reset at 25 percent or below. For example, progress of 10, then 30, then
			// 60 loads pageUrl once, at 30; a later 5 followed by 40 loads it again.
			loaded=false;
		}
		super.onProgressChanged(webview,newProgress);
    }
}
