/*
 * Versioned state kinds that share one base class; StateValues.empty is a plain State at version
 * 0.
 */
package H0

/** A versioned state. */
open class State(@JvmField val version: Int)

class Loading(version: Int) : State(version)

class Pending(version: Int) : State(version)

class Settled(version: Int) : State(version)

object StateValues {
    @JvmField val empty = State(0)
}
