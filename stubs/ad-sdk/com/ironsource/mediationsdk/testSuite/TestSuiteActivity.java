/* Stand-in for the ad SDK, which is not served here: plain behaviour that lets the app run. */
package com.ironsource.mediationsdk.testSuite;

import android.app.Activity;

/** The SDK's test-suite screen; the stand-in shows nothing. */
public class TestSuiteActivity extends Activity {
    public static void c(TestSuiteActivity activity) {
    }

    public static void d(TestSuiteActivity activity) {
    }
}
