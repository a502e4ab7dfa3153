/*
 * When run, it only logs its kind and the context's package name at debug level.
 */
package app.concurrent

import android.content.Context
import android.util.Log

/** Work run later on the main thread for a Context, picked by kind; kind 1 is TaskRunnable's delayed follow-up. */
class ContextRunnable(private val context: Context, private val kind: Int) : Runnable {
    override fun run() {
        Log.d("ContextRunnable", "Delayed task $kind ran for ${context.packageName}")
    }
}
