// Stand-in for the GeTui push SDK (com.igexin.sdk), which no registry serves. The push connection (a service of the
// push provider) is not rebuilt: this service holds no connection and binds nothing.
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
