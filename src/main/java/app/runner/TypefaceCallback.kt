/*
 * A fun interface, so a lambda can receive the loaded typeface.
 */
package app.runner

import android.graphics.Typeface

/** Told when a requested typeface has loaded. */
fun interface TypefaceCallback {
    fun onTypefaceLoaded(typeface: Typeface)
}
