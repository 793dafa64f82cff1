/*
 * Reads the dispatcher's target on every call, so a handler set later answers from then on; a null
 * target gets notImplemented.
 */
package P2

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import plugin.bridge.TaggedDispatcher

/** Answers a channel's calls through the dispatcher's target, a handler, once one is set. */
open class HtmlChannelHolder(private val dispatcher: TaggedDispatcher) : MethodChannel.MethodCallHandler {
    /**
     * A non-null target that is not a handler throws ClassCastException.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) =
        (dispatcher.target as MethodChannel.MethodCallHandler?)?.onMethodCall(call, result) ?: result.notImplemented()
}
