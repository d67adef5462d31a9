// Stand-in for the jsbridge.core web bridge library, which no registry serves: the base of a bridge whose
// subclasses answer the page's calls. The project calls nothing on it but the method it implements.
package jsbridge.core;

import org.json.JSONObject;

public abstract class JsBridgeBase {
    public abstract void onCall(String method, JSONObject params, JsCallback callback);
}
