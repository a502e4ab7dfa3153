/*
 * Runnable that calls one of two static methods on a test suite activity, chosen by kind.
 */
package app.testsuite;

import com.ironsource.mediationsdk.testSuite.TestSuiteActivity;

public final class TestSuiteTask implements Runnable {
    public final int kind;
    public final TestSuiteActivity activity;


    public TestSuiteTask(TestSuiteActivity activity,  int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {

        // Kind 0 calls c, and every other value calls d.
        switch(kind){
            case 0:
                TestSuiteActivity.c(activity);
                break;
            default:
                TestSuiteActivity.d(activity);
        }
    }
}
