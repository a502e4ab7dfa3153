/*
 * Adapts subclass methods that return NodeInfoWrapper to the platform AccessibilityNodeProvider,
 * which works with raw AccessibilityNodeInfo. Each provider callback forwards to the matching
 * abstract method and unwraps info, so subclasses implement only the wrapper-based methods.
 */
package provider

import android.os.Bundle
import android.view.accessibility.AccessibilityNodeInfo
import android.view.accessibility.AccessibilityNodeProvider
import nodeinfo.NodeInfoWrapper

/**
 * Describes a view's virtual children to accessibility services; [provider] is what the view
 * returns from getAccessibilityNodeProvider. [minSdk] is the lowest API level it serves.
 */
abstract class NodeProviderBase(val minSdk: Int) {
    abstract fun createAccessibilityNodeInfo(virtualViewId: Int): NodeInfoWrapper

    abstract fun findFocus(focus: Int): NodeInfoWrapper?

    abstract fun performAccessibilityAction(virtualViewId: Int, action: Int, arguments: Bundle?): Boolean

    /**
     * The anonymous provider only binds to this object; the overrides run when a service calls it,
     * not during construction.
     */
    val provider: AccessibilityNodeProvider = object : AccessibilityNodeProvider() {
        override fun createAccessibilityNodeInfo(virtualViewId: Int): AccessibilityNodeInfo =
            this@NodeProviderBase.createAccessibilityNodeInfo(virtualViewId).info

        override fun findFocus(focus: Int): AccessibilityNodeInfo? = this@NodeProviderBase.findFocus(focus)?.info

        override fun performAction(virtualViewId: Int, action: Int, arguments: Bundle?): Boolean =
            performAccessibilityAction(virtualViewId, action, arguments)
    }
}
