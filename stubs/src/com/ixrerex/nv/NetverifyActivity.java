// Stand-in for the ixrerex identity-verification SDK (com.ixrerex), which no registry serves: the scan screen.
// No camera scan runs here; the screen stands for it with three buttons that end the scan as the SDK ends one:
// finished (RESULT_OK), cancelled by the user, or failed with an error (both RESULT_CANCELED with an error code and
// message). Back cancels too.
package com.ixrerex.nv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

public class NetverifyActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        addButton(layout, "Finish scan", RESULT_OK, null, null);
        addButton(layout, "Cancel", RESULT_CANCELED, "G00000", "The user cancelled the scan");
        addButton(layout, "Fail", RESULT_CANCELED, "E00000", "Identity scanning is not available on this device");
        setContentView(layout);
    }

    private void addButton(LinearLayout layout, String text, int result, String code, String message) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(v -> end(result, code, message));
        layout.addView(button);
    }

    private void end(int result, String code, String message) {
        Intent data = new Intent();
        if (code != null) data.putExtra(NetverifySDK.EXTRA_ERROR_CODE, code).putExtra(NetverifySDK.EXTRA_ERROR_MESSAGE, message);
        setResult(result, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        end(RESULT_CANCELED, "G00000", "The user cancelled the scan");
    }
}
