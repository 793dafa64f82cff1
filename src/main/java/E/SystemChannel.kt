package E

import io.flutter.plugin.common.BinaryMessenger

/** The engine's system channel [name] on [messenger], with its codec. */
class SystemChannel(val messenger: BinaryMessenger, val name: String, val codec: Any, taskQueue: Any?, kind: Int)
