// Stand-in for the ixrerex identity-verification SDK (com.ixrerex), which no registry serves.
package com.ixrerex.core.data.document;

public enum ScanSide {
    FRONT, BACK, FACE
}
