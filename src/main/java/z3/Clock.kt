/*
 * A clock that holds only an integer kind.
 */
package z3

class Clock(val kind: Int)
