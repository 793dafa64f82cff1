/*
 * An id generator that holds only an integer kind.
 */
package S4

class IdGenerator(val kind: Int)
