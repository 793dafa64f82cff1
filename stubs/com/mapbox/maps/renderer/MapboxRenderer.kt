// Stand-in for Mapbox's renderer (not served): its snapshot is a plain blank bitmap of its size.
package com.mapbox.maps.renderer

import android.graphics.Bitmap
import com.mapbox.maps.MapView

class MapboxRenderer(val width: Int, val height: Int) {
    companion object {
        /** Hands [listener] the renderer's snapshot. */
        @JvmStatic
        fun deliverSnapshot(listener: MapView.OnSnapshotReady, renderer: MapboxRenderer, flag: Boolean) =
            listener.onSnapshotReady(Bitmap.createBitmap(renderer.width, renderer.height, Bitmap.Config.ARGB_8888))
    }
}
