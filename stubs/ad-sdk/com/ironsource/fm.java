/* Stand-in for the ad SDK, which is not served here: plain behaviour that lets the app run. */
package com.ironsource;

/** An ad load request. */
public class fm {
}
