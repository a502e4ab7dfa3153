/*
 * As a fun interface, a Kotlin lambda can stand for refresh().
 */
package app.ui

/** A screen that can show its content again. */
fun interface RefreshableScreen {
    fun refresh()
}
