/*
 * A host can set or clear a renderer display listener; ListenerSlot holds that listener, null when
 * none is set.
 */
package H6

import io.flutter.embedding.engine.renderer.FlutterUiDisplayListener

interface ListenerHost {
    fun setRendererListener(listener: FlutterUiDisplayListener)
    fun clearListener()
}

/** Holds the renderer's listener. */
class ListenerSlot {
    var listener: FlutterUiDisplayListener? = null
}
