/*
 * Wraps an AtomicReference that stores null as the NullValues.NULL sentinel; compareAndSet matches
 * by reference, so replacing a null value needs NULL as expect.
 */
package J7

import K7.NullValues
import java.util.concurrent.atomic.AtomicReference

/** A value that changes by compare-and-set; null is stored as NullValues.NULL. */
class StateHolder(initial: Any?) {
    private val ref = AtomicReference(initial ?: NullValues.NULL)

    val value: Any?
        get() = ref.get().takeIf { it !== NullValues.NULL }

    fun compareAndSet(expect: Any, update: Any) = ref.compareAndSet(expect, update)
}

object StateFlows {
    @JvmStatic
    fun create(initial: Any?) = StateHolder(initial)
}
