// Stand-in for the ixrerex identity-verification SDK (com.ixrerex), which no registry serves: the details of an
// analytics event.
package com.ixrerex.analytics;

import java.util.HashMap;

public class MetaInfo extends HashMap<String, Object> {
}
