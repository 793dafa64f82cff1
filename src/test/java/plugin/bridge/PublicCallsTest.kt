/*
 * Robolectric tests of TaggedDispatcher's public calls, each reached through a different
 * constructor or integer tag: app restart, map snapshots, content info, startup flags, versioned
 * state, localized strings, channel handlers, permission and future results, providers and
 * holders. The tests read engine.sent and Reply.answers to see what the dispatcher sent or
 * answered.
 */
package plugin.bridge

import E.SystemChannel
import D0.ContentUriInfo
import G7.UnexpectedStateException
import H0.Loading
import H0.Pending
import H0.Settled
import H0.State
import H4.ContextHolder
import H6.ListenerSlot
import K.CameraQuirks
import M3.ServiceBuilder
import N0.TextHelper
import O.FutureHolder
import P7.HtmlErrorRequest
import P7.PrintJob
import P7.PrintOwner
import S6.LocalizedContext
import android.app.Activity
import android.content.ClipData
import android.content.ClipDescription
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.ContentInfo
import android.widget.TextView
import androidx.camera.camera2.internal.compat.quirk.CaptureSessionOnClosedNotCalledQuirk
import app.restart.ActionRunnable
import com.alipay.sdk.app.AuthTask
import com.mapbox.maps.renderer.MapboxRenderer
import io.flutter.embedding.engine.renderer.FlutterUiDisplayListener
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref
import n0.ResultCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import umeng.verify.Reply

/**
 * An activity whose startActivity always throws, used for the restart failure path.
 */
class FailingActivity : Activity() {
    override fun startActivity(intent: Intent?) = throw IllegalStateException("no launcher")
}

@RunWith(RobolectricTestRunner::class)
class PublicCallsTest {
    private val context = RuntimeEnvironment.getApplication()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun restart(activity: Activity) {
        // The intent is passed inside a Ref.ObjectRef, the holder Kotlin uses for captured mutable
        // locals.
        val intent = Ref.ObjectRef<Intent>().apply { element = Intent(Intent.ACTION_MAIN) }
        ActionRunnable(0, intent, activity, false).run()
    }

    @Test
    fun restartStartsANewTaskAndFinishes() {
        restart(activity)
        val started = shadowOf(activity).nextStartedActivity
        // Exactly NEW_TASK plus CLEAR_TASK is expected, so the restarted app begins a fresh task,
        // and the old activity finishes.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, started.flags)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun restartFailureIsLoggedOnly() {
        restart(Robolectric.buildActivity(FailingActivity::class.java).setup().get())
        // The exception is expected to be logged once under RestartPlugin as "Restart failed: "
        // plus its message, and not rethrown.
        assertEquals("Restart failed: no launcher", ShadowLog.getLogsForTag("RestartPlugin").single().msg)
    }

    @Test
    fun mapSnapshotReachesTheListener() {
        var snapshot: Bitmap? = null
        // The renderer is 3x2, so the snapshot handed to the listener is expected to be 3x2.
        ActionRunnable(1, com.mapbox.maps.MapView.OnSnapshotReady { snapshot = it }, MapboxRenderer(3, 2), false).run()
        assertEquals(3 to 2, snapshot!!.width to snapshot!!.height)
    }

    @Test
    fun contentInfoIsReadThrough() {
        val clip = ClipData.newPlainText("label", "text")
        val info = ContentInfo.Builder(clip, ContentInfo.SOURCE_CLIPBOARD).setFlags(ContentInfo.FLAG_CONVERT_TO_PLAIN_TEXT).build()
        val dispatcher = TaggedDispatcher(info)
        assertEquals(ContentInfo.SOURCE_CLIPBOARD, dispatcher.getSource())
        assertSame(clip, dispatcher.getClip())
        assertEquals(ContentInfo.FLAG_CONVERT_TO_PLAIN_TEXT, dispatcher.getFlags())
        assertSame(info, dispatcher.getContentInfo())
        // toString wraps the platform info's own text, while a dispatcher built with a leading tag
        // falls back to Object's default.
        assertEquals("ContentInfoCompat{$info}", dispatcher.toString())
        assertTrue(TaggedDispatcher(4, info).toString().startsWith("plugin.bridge.TaggedDispatcher@"))
    }

    @Test
    fun contentUriInfoIsThePlatforms() {
        val uri = Uri.parse("content://images/1")
        val link = Uri.parse("https://example.com/1")
        val description = ClipDescription("image", arrayOf("image/png"))
        // Three arguments make the target a ContentUriInfo whose platform info keeps the same URIs
        // and description.
        val info = (TaggedDispatcher(uri, description, link).target as ContentUriInfo).info
        assertEquals(uri to link, info.contentUri to info.linkUri)
        assertSame(description, info.description)
    }

    @Test
    fun startupIntentGivesEngineFlags() {
        // A true Boolean gives a bare flag and other values give flag=value, so enable-impeller
        // keeps false as its value.
        val intent = Intent().putExtra("trace-startup", true).putExtra("vm-service-port", 8181)
            .putExtra("dart-flags", "--observe").putExtra("enable-impeller", false).putExtra("verbose-logging", true)
        val expected = setOf("--trace-startup", "--vm-service-port=8181", "--dart-flags=--observe", "--enable-impeller=false", "--verbose-logging")
        assertEquals(expected, TaggedDispatcher.fromStartupIntent(intent).target)
        // A port of 0 is dropped, which leaves no flags.
        assertEquals(emptySet<String>(), TaggedDispatcher.fromStartupIntent(Intent().putExtra("vm-service-port", 0)).target)
    }

    @Test
    fun stateUpdatesFollowTheirRules() {
        val dispatcher = TaggedDispatcher(5)
        // updateState followed by getState shows which state won.
        fun update(state: State) = dispatcher.updateState(state).let { dispatcher.getState() }
        val loading = Loading(2)
        assertSame(loading, update(loading))
        // Loading at version 1 does not replace Loading at version 2.
        assertSame(loading, update(Loading(1)))
        val settled = Settled(3)
        assertSame(settled, update(settled))
        val pending = Pending(1)
        // Pending replaces Settled even though its version, 1, is lower than 3.
        assertSame(pending, update(pending))
        // Loading, even at version 9, does not replace Pending.
        assertSame(pending, update(Loading(9)))
        // From a plain State at version 4, Loading is expected to throw UnexpectedStateException.
        val other = TaggedDispatcher(5).apply { updateState(State(4)) }
        try {
            other.updateState(Loading(5))
            throw AssertionError("no exception")
        } catch (e: UnexpectedStateException) {
        }
    }

    @Test
    fun localizedStringsComeFromTheApp() {
        val dispatcher = TaggedDispatcher(0, LocalizedContext(context))
        // The default and zh_CN resource values are expected for the same name.
        assertEquals("Umeng Verify", dispatcher.getLocalizedString("app_name", null))
        assertEquals("友盟一键登录", dispatcher.getLocalizedString("app_name", "zh_CN"))
        // An unknown name gives null, not an exception.
        assertNull(dispatcher.getLocalizedString("missing_name", null))
    }

    @Test
    fun htmlErrorIsInvokedOnThePrintingChannel() {
        val engine = BinaryMessenger()
        val job = PrintJob(7, PrintOwner(MethodChannel(engine, "printing")))
        TaggedDispatcher(0, HtmlErrorRequest(job)).sendHtmlError("bad html")
        val (channel, call) = engine.sent.single()
        // One message is expected: onHtmlError on the owner's printing channel, with the error
        // text and the job id 7.
        assertEquals("printing" to "onHtmlError", channel to call.method)
        assertEquals(mapOf("error" to "bad html", "job" to 7), call.arguments)
    }

    @Test
    fun permissionResults() {
        fun answer(error: String?) = Reply().also { TaggedDispatcher(0, it).handlePermissionResult(error) }.answers.single()
        // No error answers true and a denial answers false; a pending request answers a list led
        // by its code, and any other error answers a generic code and message.
        assertEquals(true, answer(null))
        assertEquals(false, answer("MOBILE_SCANNER_CAMERA_PERMISSION_DENIED"))
        assertEquals("MOBILE_SCANNER_CAMERA_PERMISSION_REQUEST_PENDING", (answer("MOBILE_SCANNER_CAMERA_PERMISSION_REQUEST_PENDING") as List<*>)[0])
        assertEquals(listOf("MOBILE_SCANNER_GENERIC_ERROR", "An unknown error occurred."), answer("other"))
    }

    @Test
    fun futureResultIsSetOnce() {
        val holder = FutureHolder()
        val dispatcher = TaggedDispatcher(0, holder)
        val callback = ResultCallback()
        // The first call stores the callback in the holder and returns the holder's description.
        assertEquals("FutureChain[$holder]", dispatcher.setFutureResult(callback))
        assertSame(callback, holder.result)
        try {
            dispatcher.setFutureResult(ResultCallback())
            throw AssertionError("no exception")
        } catch (e: IllegalStateException) {
            assertEquals("The result can only set once!", e.message)
        }
    }

    @Test
    fun providersGiveTheServiceBuilderOrPackageName() {
        // Tag 19 yields a ServiceBuilder around the same context, and tag 4 yields the package
        // name.
        assertSame(context, (TaggedDispatcher(19, ContextHolder(context)).get() as ServiceBuilder).context)
        assertEquals(context.packageName, TaggedDispatcher(4, ContextHolder(context)).get())
    }

    @Test
    fun channelsAreAnsweredByTheirHandlers() {
        val engine = BinaryMessenger()
        // The one-argument form serves flutter/keyboard and tag 7 serves flutter/sensitivecontent;
        // each answers notImplemented until a target is set.
        val keyboard = TaggedDispatcher(engine)
        val sensitive = TaggedDispatcher(engine, 7)
        fun call(channel: String) = Reply().also { engine.call(channel, MethodCall("get", null), it) }.answers.single()
        assertEquals("notImplemented", call("flutter/keyboard"))
        // Setting target after registration is expected to take effect on the next call.
        keyboard.target = MethodChannel.MethodCallHandler { _, result -> result.success("keys") }
        assertEquals("keys", call("flutter/keyboard"))
        assertEquals("notImplemented", call("flutter/sensitivecontent"))
        sensitive.target = MethodChannel.MethodCallHandler { _, result -> result.success("secure") }
        assertEquals("secure", call("flutter/sensitivecontent"))
        // Tag 25 makes a SystemChannel on flutter/system over the same messenger.
        val system = TaggedDispatcher(engine, 25).target as SystemChannel
        assertSame(engine, system.messenger)
        assertEquals("flutter/system", system.name)
    }

    @Test
    fun rendererListenerIsSetAndCleared() {
        val slot = ListenerSlot()
        val dispatcher = TaggedDispatcher(0, slot)
        val listener = object : FlutterUiDisplayListener {}
        dispatcher.setRendererListener(listener)
        assertSame(listener, slot.listener)
        // clearListener is expected to empty the slot.
        dispatcher.clearListener()
        assertNull(slot.listener)
    }

    @Test
    fun runDismissesTheAlipayLoadingDialog() {
        val task = AuthTask(activity)
        task.loadingDialog.show()
        // run is expected to dismiss the auth task's loading dialog.
        TaggedDispatcher(0, task).run()
        assertFalse(task.loadingDialog.isShowing)
    }

    @Test
    fun holders() {
        val textView = TextView(context)
        // A TextView yields a TextHelper around it, and true yields an AtomicBoolean set to true.
        assertSame(textView, (TaggedDispatcher(textView).target as TextHelper).textView)
        assertTrue((TaggedDispatcher(true).target as AtomicBoolean).get())
        val quirk = CaptureSessionOnClosedNotCalledQuirk()
        // With tag 3 the target is the quirk instance itself, found in the list.
        assertSame(quirk, TaggedDispatcher(CameraQuirks(listOf(quirk)), 3).target)
    }
}
