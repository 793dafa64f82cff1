/*
 * Bridges the Flutter channel "umeng_verify" to a one-tap phone number authentication helper.
 * "init" configures the analytics SDK and builds the helper, "preLogin" answers whether the
 * environment is usable, and "login" styles the login screen and requests a token whose answer
 * comes later, not from onMethodCall. The shared state is authHelper, set by "init", and
 * pendingResult, set by "login"; the activity callbacks keep activity current for both. Before
 * "init", "preLogin" answers null and "login" answers the failure map.
 */
package umeng.verify

import plugin.bridge.TaggedDispatcher
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.Log
import com.mobile.auth.gatewayauth.AuthUIConfig
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.umeng.commonsdk.UMConfigure
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler

class UmengVerifyPlugin : FlutterPlugin, MethodCallHandler, ActivityAware {
    private lateinit var channel: MethodChannel
    private lateinit var context: Context
    /**
     * Null until "init"; each later "init" replaces it.
     */
    var authHelper: PhoneNumberAuthHelper? = null
    var activity: Activity? = null
    /**
     * Channel result of the newest unanswered "login"; it is cleared when the engine detaches.
     */
    var pendingResult: MethodChannel.Result? = null

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(binding.binaryMessenger, "umeng_verify")
        context = binding.applicationContext
        channel.setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // The pending login result is dropped without being answered.
        channel.setMethodCallHandler(null)
        pendingResult = null
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "init" -> {
                // A missing argument throws here, so neither SDK is set up and authHelper keeps
                // its earlier value.
                val appKey = call.argument<String>("appKey")!!
                val appId = call.argument<String>("appId")!!

                // With no attached activity, the application context configures the SDK and the
                // helper.
                (activity ?: context).let {
                    UMConfigure.init(
                        it, appId, "Umeng", UMConfigure.DEVICE_TYPE_PHONE, ""
                    )
                }

                // The listener given to the helper is a TaggedDispatcher built with tag 10 and
                // this plugin, which lets it reach this plugin's fields.
                authHelper = PhoneNumberAuthHelper.getInstance(
                    activity ?: context,
                    TaggedDispatcher(10, this)
                )

                authHelper?.setAuthSDKInfo(appKey)
                // Answers true whenever the calls above return without throwing.
                result.success(true)
            }
            "preLogin" -> {
                // Null when "init" has not run, so Dart receives null rather than a boolean.
                val ret = authHelper?.checkEnvAvailable()
                result.success(ret)
            }
            "login" -> {
                val failure = mapOf("code" to "500", "token" to "", "msg" to "获取token失败")
                // Before "init" no listener is there to answer, so the call fails at once.
                if (authHelper == null) {
                    result.success(failure)
                    return
                }
                // The result is answered later by the helper's listener; an earlier unanswered
                // "login" is answered with a failure before this one takes its place.
                pendingResult?.success(failure)
                pendingResult = result
                // Missing URLs become empty strings in the two privacy entries.
                val userAgreeUrl = call.argument<String>("userAgreeUrl") ?: ""
                val privacyAgreementUrl = call.argument<String>("privacyAgreementUrl") ?: ""

                // 设置自定义UI
                try {
                    val umengConfig = AuthUIConfig.Builder()
                        .setNavColor(Color.WHITE)
                        .setNavText("手机号快捷登录")
                        .setNavTextColor(Color.BLACK)
                        .setStatusBarColor(Color.WHITE)
                        .setLightColor(true)
                        .setAppPrivacyOne("用户协议", userAgreeUrl)
                        .setAppPrivacyTwo("隐私政策", privacyAgreementUrl)
                        .create()

                    authHelper?.setAuthUIConfig(umengConfig)
                } catch (e: Exception) {
                    Log.e("UmengVerify", "设置UI配置失败: ${e.message}")
                }

                // Runs even with a null activity after a detach; the channel result waits in
                // pendingResult until answered or replaced.
                authHelper?.getLoginToken(activity, 5000)
            }
            else -> result.notImplemented()
        }
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        // Only the newest activity is kept, and "init" and "login" read it when called.
        activity = binding.activity
    }

    /**
     * Between detach and reattach, activity is null: init falls back to the application context,
     * and login passes null onward.
     */
    override fun onDetachedFromActivityForConfigChanges() {
        activity = null
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        activity = binding.activity
    }

    override fun onDetachedFromActivity() {
        activity = null
    }
}
