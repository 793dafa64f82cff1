package H6

import io.flutter.embedding.engine.renderer.l_2

interface ListenerHost {
    fun setRendererListener(listener: l_2)
    fun clearListener()
}

/** Holds the renderer's listener. */
class ListenerSlot {
    var listener: l_2? = null
}
