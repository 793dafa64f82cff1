/*
 * A print job's HTML error; the job's owner holds the printing channel.
 */
package P7

import io.flutter.plugin.common.MethodChannel

/** An HTML error of a print job. */
class HtmlErrorRequest(val payload: PrintJob)

class PrintJob(val jobId: Any?, val owner: PrintOwner)

/** Owns the printing channel. */
class PrintOwner(val channel: MethodChannel)
