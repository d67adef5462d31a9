// Stand-in for the ixrerex identity-verification SDK (com.ixrerex), which no registry serves: the kinds of scan
// plugin. The project only names a mode.
package com.ixrerex.core.plugins;

public final class PluginRegistry {
    private PluginRegistry() {
    }

    public enum PluginMode {
        FACE_IPROOV
    }
}
