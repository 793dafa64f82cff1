// Stand-in for the Flutter engine's plugin API: the activity the engine attaches a plugin to.
package io.flutter.embedding.engine.plugins.activity

import android.app.Activity

/**
 * Flutter's binding also registers result and permission listeners.
 */
class ActivityPluginBinding(val activity: Activity)
