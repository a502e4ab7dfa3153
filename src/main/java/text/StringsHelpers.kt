/*
 * Appends one element. A transform wins over the type checks, and a null element takes the
 * CharSequence? branch and appends "null"; the Int 5 with no transform appends "5".
 */
package text

object StringsHelpers {
    /** Appends [element] to [buffer]: through [transform] when given, else as text. */
    fun <T> appendElement(buffer: StringBuilder, element: T, transform: ((T) -> CharSequence)?) {
        when {
            transform != null -> buffer.append(transform(element))
            element is CharSequence? -> buffer.append(element)
            element is Char -> buffer.append(element)
            else -> buffer.append(element.toString())
        }
    }
}
