// Stand-in for the ixrerex identity-verification SDK (com.ixrerex), which no registry serves: the scan screen.
// No scan can run here, so it finishes at once as cancelled, with an error code and message.
package com.ixrerex.nv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class NetverifyActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED, new Intent()
                .putExtra(NetverifySDK.EXTRA_ERROR_CODE, "G00000")
                .putExtra(NetverifySDK.EXTRA_ERROR_MESSAGE, "Identity scanning is not available on this device"));
        finish();
    }
}
