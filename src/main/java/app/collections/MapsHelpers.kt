/*
 * Sizes hash maps ahead of time so that adding the expected entries never forces a resize.
 */
package app.collections

object MapsHelpers {
    /** A hash table capacity that holds [expectedSize] entries without growing, at load factor 0.75. */
    fun mapCapacity(expectedSize: Int): Int = when {
        expectedSize < 3 -> expectedSize + 1
        // Example: 12 gives 12 / 0.75 + 1 = 17.
        expectedSize < (1 shl 30) -> (expectedSize / 0.75f + 1.0f).toInt()
        else -> Int.MAX_VALUE
    }
}
