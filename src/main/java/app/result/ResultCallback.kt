/*
 * Adapts the Boolean activity-result callback to a method taking Any?, passing the value through
 * unchanged.
 */
package app.result

import androidx.activity.result.ActivityResultCallback

/** Receives an activity result, such as a permission request's grant, as [onResult]. */
interface ResultCallback : ActivityResultCallback<Boolean> {
    fun onResult(result: Any?)

    override fun onActivityResult(result: Boolean) = onResult(result)
}
