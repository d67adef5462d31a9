// Stand-in for GestureLockView (com.wangnan.library), which no registry serves: what the view reports as a pattern
// is drawn. The pattern is the touched points' indexes (0-8, row by row) in touch order, e.g. "0125".
package com.wangnan.library.listener;

public interface OnGestureLockListener {
    void onStarted();

    void onProgress(String progress);

    void onComplete(String result);
}
