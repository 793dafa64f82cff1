/*
 * Drives the plugin by hand: it attaches the plugin to an engine messenger and an activity, then
 * sends four method calls on the umeng_verify channel and prints each outcome.
 */
package example

import android.app.Activity
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import umeng.verify.UmengVerifyPlugin

/** Plays the Flutter engine's part: attaches the plugin, sends it calls and prints the replies. */
@RunWith(RobolectricTestRunner::class)
class UmengVerifyExample {
    @Test
    fun run() {
        val engine = BinaryMessenger()
        val plugin = UmengVerifyPlugin()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The engine attach comes first, with the application context; the activity binding
        // follows, the order in which a Flutter host calls them.
        plugin.onAttachedToEngine(FlutterPluginBinding(activity.applicationContext, engine))
        plugin.onAttachedToActivity(ActivityPluginBinding(activity))
        // The calls run in order: init with an app key and id, preLogin, login with agreement and
        // privacy URLs, then logout.
        val calls = listOf(
            MethodCall("init", mapOf("appKey" to "your-app-key", "appId" to "your-app-id")),
            MethodCall("preLogin", null),
            MethodCall("login", mapOf("userAgreeUrl" to "https://example.com/agreement", "privacyAgreementUrl" to "https://example.com/privacy")),
            MethodCall("logout", null),
        )
        for (call in calls) {
            // Whichever Result method the plugin calls prints the method name with the value, with
            // the error code and message, or with not implemented.
            engine.call("umeng_verify", call, object : MethodChannel.Result {
                override fun success(result: Any?) = println("${call.method} -> $result")
                override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
                    println("${call.method} -> error $errorCode: $errorMessage")
                override fun notImplemented() = println("${call.method} -> not implemented")
            })
        }
    }
}
