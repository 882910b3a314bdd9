/* Stand-in for CheckVersionLib 2.0.x (not served here): does the real GET of the version URL, hands the answer to the listener and shows the update dialog when UIData comes back. */
package com.allenliu.versionchecklib.v2.callback;

public interface ForceUpdateListener {
    void onShouldForceUpdate();
}
