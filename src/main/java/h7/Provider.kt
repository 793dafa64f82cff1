/*
 * A supplier of T values through get.
 */
package h7

interface Provider<T> {
    fun get(): T
}
