/*
 * Sends a JSON result back to page JavaScript by running objectName.callback(result, callbackId)
 * on the WebView's thread.
 */
package common.library;

import android.os.Build;
import android.webkit.WebView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import org.json.JSONObject;

public class JsCallbackSender{
	private WebView webView;
	private String objectName;
	private int callbackId;
	public JsCallbackSender(WebView webView,String objectName,int callbackId){
		this.webView=webView;
		this.objectName=objectName;
		this.callbackId=callbackId;
	}
	public void sendCallback(final JSONObject result){
		// A negative id means the caller wants no reply, so nothing is sent.
		if(callbackId>=0){
			webView.post(new Runnable(){
				@Override
				public void run(){
					// KitKat and later use evaluateJavascript. Older versions run the same script
					// through loadUrl and also pass it to the analytics helper.
					if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
						webView.evaluateJavascript("javascript:"+objectName+".callback("+result+","+callbackId+")",null);
					}else{
						String script="javascript:"+objectName+".callback("+result+","+callbackId+")";
						webView.loadUrl(script);
						SensorsDataAutoTrackHelper.loadUrl2(webView,script);
					}
				}
			});
		}
		
	}
}
