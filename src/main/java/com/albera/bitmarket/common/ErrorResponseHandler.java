/*
 * Turns a server error object into text for the user and shows it in a dialog or as a toast. The
 * object is converted to JSON and its "code" is looked up in ErrorMessageCatalog. With no catalog
 * entry, the server's "msg" is shown. A catalog text containing "%d" or "%s" is filled from
 * data.limitCount when that field is non-null, otherwise from data.limitMsg. Any exception during
 * parsing or formatting is swallowed, so nothing is shown for malformed input.
 */
package com.albera.bitmarket.common;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.alsavo.bitmarket.R;
import com.albera.core.model.DialogConfig;
import com.albera.core.util.JsonUtil;
import com.albera.core.util.UserSessionManager;

import org.json.JSONObject;

@Deprecated
public class ErrorResponseHandler {

    public static void showErrorDialog(Object errResp, Activity activity) {
        try {
            // The error object is serialized and parsed back so its fields can be read by name
            // whatever its class.
            JSONObject err = new JSONObject(JsonUtil.toJson(errResp));
            String catalogMessage = ErrorMessageCatalog.getErrorMessage(String.valueOf(err.getString("code")));
            String result;
            if (TextUtils.isEmpty(catalogMessage)) {
                result = err.getString("msg");
            } else if (catalogMessage.contains("%d")) {
                if (!err.getJSONObject("data").isNull("limitCount")) {
                    result = String.format(catalogMessage, err.getJSONObject("data").getInt("limitCount"));
                } else {
                    result = String.format(catalogMessage.replace("%d", "%s"), err.getJSONObject("data").getString("limitMsg"));
                }
            } else if (catalogMessage.contains("%s")) {
                // Under "%s", an integer limitCount is formatted as its decimal text.
                if (!err.getJSONObject("data").isNull("limitCount")) {
                    result = String.format(catalogMessage, err.getJSONObject("data").getInt("limitCount"));
                } else {
                    result = String.format(catalogMessage, err.getJSONObject("data").getString("limitMsg"));
                }
            } else {
                result = catalogMessage;
            }
            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity);
            // The dialog has only an OK button, and tapping it dismisses the dialog.
            alertDialogBuilder.setTitle(activity.getString(R.string.dialog_tips))
                    .setContent(result)
                    .setPositiveText(activity.getString(R.string.ok))
                    .setPositiveListener((dialog) -> dialog.dismiss()).show();

        } catch (Exception e) {

        }
    }

    public static void showErrorToast(Object errResp, Context context) {
        try {
            JSONObject err = new JSONObject(JsonUtil.toJson(errResp));
            String code = err.getString("code");
            // "msg" is read only when present, so it can serve as a fallback when the data fields
            // are missing.
            String errorMsg = "";
            if (err.has("msg")) {
                errorMsg = err.getString("msg");
            }
            // Codes "-6" and "-32" show no message. They set the stored user to an empty
            // DialogConfig and ask the user to log in.
            if (!code.equals("-6") && !code.equals("-32")) {
                String catalogMessage = ErrorMessageCatalog.getErrorMessage(code);
                String result;
                if (TextUtils.isEmpty(catalogMessage)) {
                    Toast.makeText(context, err.getString("msg"), Toast.LENGTH_SHORT).show();
                } else if (catalogMessage.contains("%d")) {
                    // isNull is true both for a missing key and for a JSON null. In that case
                    // limitMsg is used if present, otherwise the server msg, or the raw template
                    // when msg is empty. A missing "data" object throws, and no toast is shown.
                    if (err.getJSONObject("data").isNull("limitCount")) {
                        if (err.getJSONObject("data").has("limitMsg")) {
                            result = String.format(catalogMessage.replace("%d", "%s"), err.getJSONObject("data").getString("limitMsg"));
                        } else {
                            result = TextUtils.isEmpty(errorMsg) ? catalogMessage : errorMsg;
                        }

                    } else {
                        if (err.getJSONObject("data").has("limitCount")) {
                            result = String.format(catalogMessage, err.getJSONObject("data").getInt("limitCount"));
                        } else {
                            result = TextUtils.isEmpty(errorMsg) ? catalogMessage : errorMsg;
                        }

                    }
                    Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
                } else if (catalogMessage.contains("%s")) {
                    if (err.getJSONObject("data").isNull("limitCount")) {
                        if (err.getJSONObject("data").has("limitMsg")) {
                            result = String.format(catalogMessage, err.getJSONObject("data").getString("limitMsg"));
                        } else {
                            result = TextUtils.isEmpty(errorMsg) ? catalogMessage : errorMsg;
                        }
                    } else {
                        if (err.getJSONObject("data").has("limitCount")) {
                            result = String.format(catalogMessage, err.getJSONObject("data").getInt("limitCount"));
                        } else {
                            result = TextUtils.isEmpty(errorMsg) ? catalogMessage : errorMsg;
                        }
                    }
                    Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
                } else {
                    result = catalogMessage;
                    Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
                }


            } else {
                UserSessionManager.INSTANCE.setUser(new DialogConfig());
                UserSessionManager.INSTANCE.requireLogin(context);

            }

        } catch (Exception e) {

        }
    }
}
