/*
 * Tracks focus among a view's virtual children and reports changes to accessibility services.
 * Subclasses supply each child's node through getVirtualView, which sendEventForVirtualView reads
 * to copy the child's text into the event. Focus changes go through requestKeyboardFocus, which
 * clears the previous child before taking the new one. So at most one child holds keyboard focus,
 * and each change emits a focus event.
 */
package app.chip

import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager
import nodeinfo.NodeInfoWrapper

/**
 * A view with virtual children for accessibility: which child holds accessibility focus and which
 * keyboard focus (Int.MIN_VALUE for none), and the events that tell services of changes.
 */
abstract class ChipHost(@JvmField val view: View) {
    @JvmField var accessibilityFocusedId = Int.MIN_VALUE
    @JvmField var keyboardFocusedId = Int.MIN_VALUE
    /**
     * Fetched once, at construction, from the view's context.
     */
    @JvmField val accessibilityManager: AccessibilityManager = view.context.getSystemService(AccessibilityManager::class.java)

    /** The node describing the virtual child [virtualViewId]. */
    abstract fun getVirtualView(virtualViewId: Int): NodeInfoWrapper

    /** Moves keyboard focus to the child, once the host view has focus; false when it already had it. */
    fun requestKeyboardFocus(virtualViewId: Int): Boolean {
        // The host view must hold real focus first; if it cannot take focus, the child's focus
        // stays as it was.
        if (!view.isFocused && !view.requestFocus()) return false
        if (keyboardFocusedId == virtualViewId) return false
        // Clearing first sends the event for the child losing focus before the event for the child
        // gaining it.
        if (keyboardFocusedId != Int.MIN_VALUE) clearKeyboardFocus(keyboardFocusedId)
        keyboardFocusedId = virtualViewId
        sendEventForVirtualView(virtualViewId, AccessibilityEvent.TYPE_VIEW_FOCUSED)
        return true
    }

    fun clearKeyboardFocus(virtualViewId: Int): Boolean {
        // Only the child that holds focus can clear it; any other id returns false and sends no
        // event.
        if (keyboardFocusedId != virtualViewId) return false
        keyboardFocusedId = Int.MIN_VALUE
        sendEventForVirtualView(virtualViewId, AccessibilityEvent.TYPE_VIEW_FOCUSED)
        return true
    }

    /** Sends an event of [eventType] from the child through the host's parent; false while accessibility is off. */
    fun sendEventForVirtualView(virtualViewId: Int, eventType: Int): Boolean {
        if (!accessibilityManager.isEnabled) return false
        // A view with no parent has nowhere to route the event, so nothing is sent.
        val parent = view.parent ?: return false
        val event = AccessibilityEvent.obtain(eventType).apply {
            setSource(view, virtualViewId)
            packageName = view.context.packageName
            // Only the child node's text is copied, and a node without text adds nothing.
            getVirtualView(virtualViewId).info.text?.let { text.add(it) }
        }
        return parent.requestSendAccessibilityEvent(view, event)
    }
}
