/*
 * A sentinel that StateHolder stores in place of null.
 */
package K7

object NullValues {
    /** Stands for null inside a StateHolder. */
    @JvmField val NULL = Any()
}
