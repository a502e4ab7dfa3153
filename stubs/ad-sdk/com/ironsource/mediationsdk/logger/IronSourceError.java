/* Stand-in for the ad SDK, which is not served here: plain behaviour that lets the app run. */
package com.ironsource.mediationsdk.logger;

/**
 * Empty in this stub; ironSource's error gives a code and a message.
 */
public class IronSourceError {
}
