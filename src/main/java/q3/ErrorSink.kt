/*
 * A Runnable subtype that adds no members of its own.
 */
package q3

interface ErrorSink : Runnable
