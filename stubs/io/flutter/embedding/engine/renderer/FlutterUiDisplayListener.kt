// Stand-in for the Flutter engine's renderer listener type: the engine is not served.
package io.flutter.embedding.engine.renderer

/**
 * Empty here; Flutter's declares onFlutterUiDisplayed and onFlutterUiNoLongerDisplayed.
 */
interface FlutterUiDisplayListener
