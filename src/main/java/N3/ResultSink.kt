/*
 * Something that returns a non-null result on each get.
 */
package N3

interface ResultSink {
    fun get(): Any
}
