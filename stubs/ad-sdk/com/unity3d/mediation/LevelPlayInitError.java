/* Stand-in for the ad SDK, which is not served here: plain behaviour that lets the app run. */
package com.unity3d.mediation;

public final class LevelPlayInitError {
    private final String errorMessage;

    /**
     * Only a message in this stub; LevelPlay's init error also has a code.
     */
    public LevelPlayInitError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
