/*
 * Extension functions that copy, slice, sort, join and convert lists and iterables. Results of
 * size zero or one come back as emptyList, listOf or singleton, and larger ones as fresh copies,
 * so the receiver is left unchanged. The join functions write into a StringBuilder that the caller
 * supplies.
 */
package app.collections

import java.util.AbstractCollection
import java.util.ArrayList
import java.util.LinkedHashSet
import java.util.NoSuchElementException

import text.StringsHelpers

fun <T> List<T>.first(): T {
    if (this.isEmpty()) throw NoSuchElementException("List is empty.")
    return get(0)
}

// truncated is part of the signature but never written to the buffer
fun <T> Iterable<T>.joinTo(
    buffer: StringBuilder,
    separator: CharSequence,
    prefix: CharSequence,
    postfix: CharSequence,
    truncated: CharSequence,
    transform: ((T) -> CharSequence)?
) {
    buffer.append(prefix)
    var count = 0
    for (element in this) {
        // The separator goes before every element except the first, so ["a","b","c"] with ", "
        // gives "a, b, c" between the prefix and the postfix.
        if (++count > 1) buffer.append(separator)
        StringsHelpers.appendElement(buffer, element, transform)
    }
    buffer.append(postfix)
}

fun ArrayList<*>.joinLinesTo(buffer: StringBuilder) {
    // Elements are separated by newlines, with no prefix or postfix.
    joinTo(buffer, "\n", "", "", "...", null)
}

fun <T> Iterable<T>.joinToString(
    separator: String,
    prefix: String = "",
    postfix: String = "",
    transform: ((T) -> CharSequence)? = null
): String {
    val buffer = StringBuilder()
    joinTo(buffer, separator, prefix, postfix, "...", transform)
    return buffer.toString()
}

fun <T> List<T>.last(): T {
    if (this.isEmpty()) throw NoSuchElementException("List is empty.")
    return get(this.lastIndex)
}

fun <T> Collection<T>.plus(elements: Iterable<T>): ArrayList<T> {
    if (elements is Collection<T>) {
        // Presizing to both sizes lets the two bulk addAll calls fill the list without regrowing;
        // for example, 3 + 4 elements gives a capacity of 7.
        val result = ArrayList<T>(this.size + elements.size)
        result.addAll(this)
        result.addAll(elements)
        return result
    } else {
        // A non-Collection source has no known size, so only the receiver is copied up front and
        // the rest is appended one element at a time.
        val result = ArrayList<T>(this)
        CollectionsHelpers.appendAll(result, elements)
        return result
    }
}

fun <T> List<T>.sortedWith(comparator: java.util.Comparator<in T>): List<T> {
    if (this.size <= 1) return toList()
    // Sorting works on an array copy, and asList then wraps that array as a fixed-size list, so
    // the result cannot have elements added or removed.
    val sortedArray = this.toTypedArray<Any?>() as Array<T>
    if (sortedArray.size > 1) {
        java.util.Arrays.sort(sortedArray, comparator)
    }
    return sortedArray.asList()
}

fun <T> List<T>.take(n: Int): List<T> {
    require(n >= 0) { "Requested element count $n is less than zero." }
    if (n == 0) return emptyList()
    // Past this point 2 <= n < size; for example, take(2) on [a,b,c] adds a and b and breaks when
    // count reaches 2.
    if (n >= this.size) return toList()
    if (n == 1) return listOf(first())
    val list = ArrayList<T>(n)
    var count = 0
    for (item in this) {
        list.add(item)
        if (++count == n) break
    }
    return when (list.size) {
        0 -> emptyList()
        1 -> listOf(list[0])
        else -> list
    }
}

fun <T> Iterable<T>.addAllTo(c: AbstractCollection<in T>) {
    for (item in this) c.add(item)
}

fun <T> Iterable<T>.toList(): List<T> {
    if (this is Collection<T>) {
        return when (this.size) {
            0 -> emptyList()
            // A Collection that isn't a List has no index, so its single element is read through
            // the iterator.
            1 -> listOf(if (this is List<T>) this[0] else iterator().next())
            else -> this.toArrayList()
        }
    }
    val list = ArrayList<T>().also { addAllTo(it) }
    return when (list.size) {
        0 -> emptyList()
        1 -> listOf(list[0])
        else -> list
    }
}

fun <T> Collection<T>.toArrayList(): ArrayList<T> = ArrayList(this)
fun <T> ArrayList<T>.toSet(): Set<T> {
    // LinkedHashSet collapses duplicates and keeps first-seen order, so [b,a,b] gives {b,a}; a
    // single element comes back as an immutable singleton.
    return when (size) {
        0 -> emptySet()
        1 -> java.util.Collections.singleton(this[0])
        else -> LinkedHashSet<T>(MapsHelpers.mapCapacity(size)).also { addAllTo(it) }
    }
}
