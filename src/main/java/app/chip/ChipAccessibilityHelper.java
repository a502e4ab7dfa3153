/*
 * Exposes a chip's virtual child views to accessibility services by leaning on a ChipHost for node
 * data and focus state. Each node is copied from the info the host keeps for that virtual view id,
 * and focus queries read the host's accessibility or keyboard focus id. Actions go to one of
 * several places: the host view, the host's keyboard-focus methods, or the chip's click handlers.
 * Accessibility-focus actions instead update the host's focus id, invalidate the view and send the
 * matching accessibility event. Integer.MIN_VALUE in the host's focus fields marks that no child
 * holds focus.
 */
package app.chip;

import provider.NodeProviderBase;

import nodeinfo.NodeInfoWrapper;

import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;

import com.google.android.material.chip.Chip;

import helper.ChipGroupHost;

public final class ChipAccessibilityHelper extends NodeProviderBase {

    public final ChipHost host;

    public ChipAccessibilityHelper(ChipHost host) {
        super(17);
        this.host = host;
    }

    @Override
    public final NodeInfoWrapper createAccessibilityNodeInfo(int virtualViewId) {
        // A fresh copy of the stored node is returned, so callers can change or recycle it without
        // altering the host's copy.
        AccessibilityNodeInfo info = AccessibilityNodeInfo.obtain(host.getVirtualView(virtualViewId).info);
        return new NodeInfoWrapper(info);
    }

    @Override
    public final NodeInfoWrapper findFocus(int focus) {
        // FOCUS_ACCESSIBILITY requests accessibility focus; anything else requests keyboard focus.
        // Integer.MIN_VALUE means nothing holds that focus.
        int focusedId = focus == AccessibilityNodeInfo.FOCUS_ACCESSIBILITY ? host.accessibilityFocusedId : host.keyboardFocusedId;
        return focusedId == Integer.MIN_VALUE ? null : createAccessibilityNodeInfo(focusedId);
    }

    @Override
    public final boolean performAccessibilityAction(int virtualViewId, int action, Bundle arguments) {
        ChipHost host = this.host;
        View view = host.view;
        if (virtualViewId == -1) {
            // the host view handles actions aimed at itself
            return view.performAccessibilityAction(action, arguments);
        }
        switch (action) {
            case AccessibilityNodeInfo.ACTION_FOCUS:
                return host.requestKeyboardFocus(virtualViewId);
            case AccessibilityNodeInfo.ACTION_CLEAR_FOCUS:
                return host.clearKeyboardFocus(virtualViewId);
            case AccessibilityNodeInfo.ACTION_CLICK:
                // Clicks need the host to be a ChipGroupHost, whose chip receives them; any other
                // host type makes this cast throw ClassCastException.
                ChipGroupHost g = (ChipGroupHost) host;
                Chip chip = g.chip;
                // Id 0 clicks the chip itself and id 1 its close icon; any other id reports the
                // click as unhandled.
                if (virtualViewId == 0) {
                    return chip.performClick();
                }
                // Plays the click sound, then calls the close icon's listener if set. Returns true
                // only when a listener ran.
                if (virtualViewId == 1) {
                    return chip.performCloseIconClick();
                }
                return false;

            case AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS:
                AccessibilityManager manager = host.accessibilityManager;
                // Accessibility focus is granted only while accessibility and touch exploration
                // are both on; otherwise the request is refused with no state change.
                if (!manager.isEnabled() || !manager.isTouchExplorationEnabled()) {
                    return false;
                }

                int focusedId = host.accessibilityFocusedId;
                if (focusedId != virtualViewId) {
                    // The previous holder is cleared first and told so before the new id is told it
                    // is focused. Refocusing the current holder returns false.
                    if (focusedId != Integer.MIN_VALUE) {
                        host.accessibilityFocusedId = Integer.MIN_VALUE;
                        host.view.invalidate();
                        host.sendEventForVirtualView(focusedId, AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED);
                    }
                    host.accessibilityFocusedId = virtualViewId;
                    view.invalidate();
                    host.sendEventForVirtualView(virtualViewId, AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
                    return true;
                }

                return false;
            case AccessibilityNodeInfo.ACTION_CLEAR_ACCESSIBILITY_FOCUS:
                // Only the child that holds accessibility focus can clear it; any other id leaves
                // the state alone and returns false.
                if (host.accessibilityFocusedId == virtualViewId) {
                    host.accessibilityFocusedId = Integer.MIN_VALUE;
                    view.invalidate();
                    host.sendEventForVirtualView(virtualViewId, AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED);
                    return true;
                }
                return false;
            // Actions not listed above are left unhandled for virtual children.
            default:
                return false;
        }
    }
}
