/* Stand-in for the ad SDK, which is not served here: plain behaviour that lets the app run. */
package com.ironsource.sdk.controller;

/** The SDK's web controller; the stand-in has no controller page to message. */
public class v_2 {
    public static void i(v_2 controller, String key) {
    }

    public static class r_2 {
        public static void a(r_2 callback, String json) {
        }
    }
}
