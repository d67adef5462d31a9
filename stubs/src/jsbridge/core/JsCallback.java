// Stand-in for the jsbridge.core web bridge library, which no registry serves: the answer to one call of the page.
package jsbridge.core;

import org.json.JSONObject;

public interface JsCallback {
    void complete(JSONObject result);
}
