package nodeinfo

import android.view.accessibility.AccessibilityNodeInfo

/** The accessibility node of one view or virtual view. */
class NodeInfoWrapper(@JvmField val info: AccessibilityNodeInfo)
