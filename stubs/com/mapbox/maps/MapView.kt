// Stand-in for Mapbox's map view (a renderer, not served): only its snapshot listener type.
package com.mapbox.maps

import android.graphics.Bitmap

class MapView {
    fun interface OnSnapshotReady {
        fun onSnapshotReady(snapshot: Bitmap?)
    }
}
