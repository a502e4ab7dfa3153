/*
 * Builds the accessibility node for each virtual view of one chip, and marks focus from the focus
 * ids that its ChipHost base tracks.
 */
package helper

import android.view.accessibility.AccessibilityNodeInfo
import app.chip.ChipHost
import com.google.android.material.chip.Chip
import nodeinfo.NodeInfoWrapper

/** The virtual children of a [chip]: 0 the chip itself, 1 its close icon. */
class ChipGroupHost(@JvmField val chip: Chip) : ChipHost(chip) {
    override fun getVirtualView(virtualViewId: Int) = NodeInfoWrapper(AccessibilityNodeInfo.obtain(chip, virtualViewId).apply {
        // Every id other than 0 gets the close icon's description, not only id 1.
        text = if (virtualViewId == 0) chip.text else chip.closeIconContentDescription
        isClickable = true
        isFocusable = true
        isFocused = keyboardFocusedId == virtualViewId
        isAccessibilityFocused = accessibilityFocusedId == virtualViewId
    })
}
