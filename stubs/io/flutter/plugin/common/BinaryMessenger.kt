// Stand-in for the Flutter engine's messenger, the engine's side of the channels: the engine is not
// served. It keeps each channel's handler, delivers a call from Dart to it, and keeps what the app
// invokes on Dart in [sent].
package io.flutter.plugin.common

class BinaryMessenger {
    private val handlers = HashMap<String, MethodChannel.MethodCallHandler>()
    val sent = ArrayList<Pair<String, MethodCall>>()

    fun setMessageHandler(channel: String, handler: MethodChannel.MethodCallHandler?) {
        if (handler == null) handlers.remove(channel) else handlers[channel] = handler
    }

    /** A call from Dart on [channel]; a channel with no handler answers notImplemented. */
    fun call(channel: String, call: MethodCall, result: MethodChannel.Result) =
        handlers[channel]?.onMethodCall(call, result) ?: result.notImplemented()

    /**
     * The callback is never answered, unlike Flutter, where the Dart side's reply reaches it.
     */
    fun send(channel: String, call: MethodCall, callback: MethodChannel.Result?) {
        sent.add(channel to call)
    }
}
