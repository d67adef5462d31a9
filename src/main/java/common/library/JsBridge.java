/*
 * Receives calls from page JavaScript and passes them to subclass code on the WebView's thread. A
 * "callResult" call hands its raw JSON to the result listener, if one is set. Every other method
 * name goes to handleCall, together with a sender for replying.
 */
package common.library;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsBridge{
	private WebView webView;
	private String bridgeName;
	private ResultListener  resultListener;
	private  Thread creatorThread=Thread.currentThread();
	void setBridgeName(String bridgeName){
		this.bridgeName=bridgeName;
	}
	void setWebView(WebView webView){
		this.webView=webView;
	}
	@JavascriptInterface public void invoke(final String method,final String argsJson,int fromId){
		try{
			final JSONObject args=new JSONObject(argsJson);
			final JsCallbackSender sender=new JsCallbackSender(webView,bridgeName,fromId);
			// A call is posted only when it arrives on a thread other than the one that built the
			// bridge. Calls on that thread, and any argsJson that is not valid JSON, are dropped
			// silently.
			if(creatorThread!=Thread.currentThread()){
				webView.post(new Runnable(){
					@Override
					public void run(){
						if(method.equals("callResult")){
							if(resultListener!=null){
								resultListener.onResult(argsJson);
							}
						}else{
							handleCall(method,args,sender);
						}
					}
				});
			}		
		}catch(JSONException e){}
	}
	public abstract void handleCall(String method, JSONObject args, JsCallbackSender sender);
}
