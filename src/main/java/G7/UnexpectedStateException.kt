/*
 * An IllegalStateException subtype that carries no message or cause.
 */
package G7

class UnexpectedStateException : IllegalStateException()
