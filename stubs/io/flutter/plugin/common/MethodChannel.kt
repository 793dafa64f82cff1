// Stand-in for the Flutter engine's method channel: the engine is not served; no byte codecs.
package io.flutter.plugin.common

/**
 * taskQueue is ignored; Flutter runs handlers on it when one is given.
 */
class MethodChannel(
    private val messenger: BinaryMessenger,
    private val name: String,
    codec: Any? = null,
    taskQueue: Any? = null,
) {
    fun setMethodCallHandler(handler: MethodCallHandler?) = messenger.setMessageHandler(name, handler)

    fun invokeMethod(method: String, arguments: Any?, callback: Result?) =
        messenger.send(name, MethodCall(method, arguments), callback)

    interface Result {
        fun success(result: Any?)
        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)
        fun notImplemented()
    }

    fun interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }
}
