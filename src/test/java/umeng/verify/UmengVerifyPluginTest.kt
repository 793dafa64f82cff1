/*
 * Drives UmengVerifyPlugin through its umeng_verify channel the way the Dart side would, using the
 * stub messenger, sign-in helper and Flutter bindings. attach() runs before each test: it resets
 * the shared helper and attaches the plugin to the engine and the activity. call() then delivers
 * one method and returns the Reply that collected its answers. Login outcomes are scripted through
 * the helper's tokenAnswer, which the stub runs as soon as the plugin requests a token.
 */
package umeng.verify

import android.app.Activity
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.mobile.auth.gatewayauth.TokenResultListener
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import plugin.bridge.TaggedDispatcher

/** Records what a channel call answers. */
class Reply : MethodChannel.Result {
    /**
     * Each answer adds one entry, so comparing the whole list also checks that a call was answered
     * exactly once; an error is kept as its code and message, without its details.
     */
    val answers = ArrayList<Any?>()
    override fun success(result: Any?) { answers.add(result) }
    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { answers.add(listOf(errorCode, errorMessage)) }
    override fun notImplemented() { answers.add("notImplemented") }
}

@RunWith(RobolectricTestRunner::class)
class UmengVerifyPluginTest {
    private val engine = BinaryMessenger()
    private val plugin = UmengVerifyPlugin()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * getInstance hands out one shared helper and resets its context and listener, so this is the
     * same object the plugin gets, and its state lasts beyond each call.
     */
    private val helper = PhoneNumberAuthHelper.getInstance(null, null)

    @Before
    fun attach() {
        // These are reset because tests change them on the shared helper: by default the
        // environment check fails and a token request fails for lack of network.
        helper.envAvailable = false
        helper.tokenAnswer = PhoneNumberAuthHelper.NO_NETWORK
        plugin.onAttachedToEngine(FlutterPluginBinding(activity.applicationContext, engine))
        plugin.onAttachedToActivity(ActivityPluginBinding(activity))
    }

    private fun call(method: String, arguments: Any? = null) = Reply().also { engine.call("umeng_verify", MethodCall(method, arguments), it) }

    private fun init() = call("init", mapOf("appKey" to "key", "appId" to "app"))

    /**
     * tokenAnswer is set before init and login because the stub's getLoginToken applies it at once
     * to the listener the plugin registered, so the returned answers already hold the outcome
     * unless the script never answers.
     */
    private fun login(answer: (TokenResultListener) -> Unit): List<Any?> {
        helper.tokenAnswer = answer
        init()
        return call("login", mapOf("userAgreeUrl" to "https://a", "privacyAgreementUrl" to "https://p")).answers
    }

    @Test
    fun initConfiguresTheHelperWithTheKey() {
        assertEquals(listOf(true), init().answers)
        assertSame(helper, plugin.authHelper)
        assertEquals("key", helper.sdkInfo)
        assertSame(activity, helper.context)
        val listener = helper.listener as TaggedDispatcher
        assertEquals(10, listener.kind)
        assertSame(plugin, listener.target)
    }

    @Test
    fun initWithoutKeyThrowsAndAnswersNothing() {
        // Without appKey, the NullPointerException escapes the channel call and no answer at all,
        // not even an error, reaches the reply.
        val reply = Reply()
        try {
            engine.call("umeng_verify", MethodCall("init", mapOf("appId" to "app")), reply)
            throw AssertionError("no exception")
        } catch (e: NullPointerException) {
        }
        assertEquals(emptyList<Any?>(), reply.answers)
    }

    @Test
    fun preLoginAnswersTheHelpersCheckAfterInit() {
        assertEquals(listOf(null), call("preLogin").answers)
        helper.envAvailable = true
        init()
        assertEquals(listOf(true), call("preLogin").answers)
    }

    @Test
    fun loginAnswersWithTheTokenAndTearsDown() {
        val answers = login { it.onTokenSuccess("""{"code":"600000","token":"tok","msg":"ok"}""") }
        assertEquals(listOf(mapOf("code" to "600000", "token" to "tok", "msg" to "ok")), answers)
        assertEquals("用户协议" to "https://a", helper.uiConfig!!.values["privacyOne"])
        // A finished login clears the plugin's helper, the helper's listener and the pending
        // result, so another login needs init first.
        assertNull(plugin.authHelper)
        assertNull(helper.listener)
        assertNull(plugin.pendingResult)
    }

    @Test
    fun loginBranchesOfTheTokenListener() {
        val fail = { code: String, msg: String -> listOf(mapOf("code" to code, "token" to "", "msg" to msg)) }
        assertEquals(fail("600008", "移动网络未开启"), login(PhoneNumberAuthHelper.NO_NETWORK))
        assertEquals(fail("700000", "用户取消授权"), login { it.onTokenSuccess("""{"code":"700000"}""") })
        assertEquals(fail("700001", "用户切换其它方式登录"), login { it.onTokenSuccess("""{"code":"700001"}""") })
        assertEquals(fail("600002", "未知错误"), login { it.onTokenSuccess("""{"code":"600002"}""") })
        assertEquals(fail("500", "获取token失败"), login { it.onTokenFailed(null) })
        val unreadable = login { it.onTokenSuccess("not json") }.single() as Map<*, *>
        assertEquals("500", unreadable["code"])
        assertTrue((unreadable["msg"] as String).startsWith("解析返回数据失败: "))
    }

    @Test
    fun loginAnsweredOnceWhateverTheCode() {
        val fail = { code: String, msg: String -> listOf(mapOf("code" to code, "token" to "", "msg" to msg)) }
        assertEquals(fail("800000", "未知错误"), login { it.onTokenSuccess("""{"code":"800000"}""") })
        assertNull(plugin.authHelper)
        assertEquals(fail("500", "获取token失败"), call("login").answers)
        // Code 600001 leaves the login pending: nothing is answered yet and the helper is kept.
        val first = login { it.onTokenSuccess("""{"code":"600001"}""") }
        assertEquals(emptyList<Any?>(), first)
        assertSame(helper, plugin.authHelper)
        val second = call("login").answers
        // Answer lists are live, so first, read after the second login, shows that a new login
        // answered the still-pending one with the 500 failure.
        assertEquals(fail("500", "获取token失败"), first)
        helper.listener!!.onTokenSuccess("""{"code":"600000","token":"tok","msg":"ok"}""")
        assertEquals(listOf(mapOf("code" to "600000", "token" to "tok", "msg" to "ok")), second)
    }

    @Test
    fun unknownMethodIsNotImplemented() {
        assertEquals(listOf("notImplemented"), call("logout").answers)
    }

    @Test
    fun detachFallsBackToTheApplicationContextAndDropsTheChannel() {
        // While detached for a config change, the plugin has no activity and init hands the helper
        // the application context; reattaching restores the activity.
        plugin.onDetachedFromActivityForConfigChanges()
        init()
        assertSame(activity.applicationContext, helper.context)
        plugin.onReattachedToActivityForConfigChanges(ActivityPluginBinding(activity))
        init()
        assertSame(activity, helper.context)
        // A script that never answers leaves a pending result for engine detach to drop.
        login { }
        plugin.onDetachedFromEngine(FlutterPluginBinding(activity.applicationContext, engine))
        assertNull(plugin.pendingResult)
        // The stub messenger answers notImplemented only for a channel without a handler, so this
        // shows that detach removed the plugin's handler.
        assertEquals(listOf("notImplemented"), call("preLogin").answers)
    }
}
