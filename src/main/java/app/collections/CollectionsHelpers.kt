/*
 * Appends an Iterable's elements to an ArrayList: one bulk addAll when the source is a Collection,
 * otherwise one add per element.
 */
package app.collections

import java.util.ArrayList

abstract class CollectionsHelpers : CollectionsBase() {
    companion object {
        fun <T> appendAll(result: ArrayList<T>, elements: Iterable<T>) {
            if (elements is Collection<T>) {
                result.addAll(elements)
            } else {
                for (element in elements) {
                    result.add(element)
                }
            }
        }

    }

}
