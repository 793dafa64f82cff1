/*
 * Routes many unrelated callbacks through one class: the integer kind chosen by a constructor
 * decides what the target field holds, and each method casts target to the one type it needs. A
 * method called on an instance built for a different kind therefore fails at that cast.
 * Constructors either store an object, such as a camera quirk, a state flow, a text helper or
 * content info, or register a Flutter method-channel handler that points back at this instance.
 * Captured camera frames go through processCapturedImage to encodeYuvToJpeg or convertPlaneBuffer,
 * and findJpegEnd trims padded JPEG data. Phone-number auth callbacks tear down the auth helper
 * and answer and clear its pending result, and fromStartupIntent turns launch extras into engine
 * flags.
 */
package plugin.bridge

import B0.SourceInfo
import E.ImageCapture
import E.ImageCaptureException
import E.ImageProxy
import E.SystemChannel
import umeng.verify.UmengVerifyPlugin
import G7.UnexpectedStateException
import H0.Loading
import H0.Pending
import H0.Settled
import H0.State
import H0.StateValues
import H4.ContextHolder
import H6.ListenerHost
import H6.ListenerSlot
import J.ImageEntry
import J7.StateFlows
import J7.StateHolder
import K.CameraQuirks
import K7.NullValues
import M.ExifData
import M3.ServiceBuilder
import N0.TextHelper
import N3.ResultSink
import O.FutureHolder
import O.TaskHandler
import P2.HtmlChannelHolder
import P7.HtmlErrorRequest
import Q6.SensitiveContentHandler
import R.QuirkRegistry
import R1.QuirkHolder
import R6.BinaryCodecs
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel
import R6.MethodCodecs
import S4.IdGenerator
import S6.LocalizedContext
import T.EncodeException
import U.ImageFrame
import A0.Checks
import D0.ContentUriInfo
import d3.LegacyContentUriInfo
import h7.Provider
import m7.FlashLogger
import n0.LifecycleListener
import n0.ResultCallback
import O0.StreamSource
import p4.JpegEncoder
import q3.ErrorSink
import x.CameraUtil
import z3.Clock

import android.content.ClipData
import android.content.ClipDescription
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Rect
import android.hardware.camera2.CameraMetadata
import android.net.Uri
import android.os.Build
import android.util.Log
import android.util.Size
import android.view.ContentInfo
import android.widget.TextView

import androidx.camera.camera2.internal.compat.quirk.CaptureSessionOnClosedNotCalledQuirk
import androidx.camera.camera2.internal.compat.quirk.TorchFlashRequiredFor3aUpdateQuirk
import androidx.camera.core.internal.compat.quirk.LargeJpegImageQuirk

import com.alipay.sdk.app.AuthTask
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.mobile.auth.gatewayauth.TokenResultListener

import java.io.ByteArrayInputStream
import java.io.IOException
import java.util.ArrayList
import java.util.Arrays
import java.util.HashMap
import java.util.HashSet
import java.util.Locale
import java.util.Objects
import java.util.concurrent.atomic.AtomicBoolean

import org.json.JSONObject

/**
 * kind is fixed at construction and is read again only by get and toString. target is mutable, so
 * a factory such as fromStartupIntent can build the instance first and fill in target afterwards.
 */
class TaggedDispatcher(@JvmField val kind: Int, @JvmField var target: Any?) : SourceInfo, TaskHandler<Void?>, TokenResultListener, ListenerHost, ErrorSink, ResultSink, LifecycleListener {

    /**
     * The flag argument is ignored. target starts as null and must be assigned by the caller
     * before any method that casts it runs.
     */
    constructor(kind: Int, flag: Boolean) : this(kind, null)

    constructor(kind: Int) : this(kind, null) {
        // Kind 26 looks up the large-JPEG quirk in the shared registry; that lookup can yield
        // null, and findJpegEnd treats null as "quirk absent". Every other kind gets a new state
        // flow that starts at StateValues.empty, which is what updateState and getState read.
        target = when (kind) {
            26 -> QuirkRegistry.quirks.get(LargeJpegImageQuirk::class.java)
            else -> StateFlows.create(StateValues.empty)
        }
    }

    /**
     * Always kind 18; the AtomicBoolean is created here and owned by this instance.
     */
    constructor(toggle: Boolean) : this(18, AtomicBoolean(toggle))

    constructor(quirks: CameraQuirks, kind: Int) : this(kind, null) {
        // Kind 2 stores the torch-for-3A quirk that shouldUseTorchFor3aUpdate reads, and it may be
        // null. Kind 16 wraps the whole quirk set in a QuirkHolder for convertPlaneBuffer. Any
        // other kind stores the session-closed quirk.
        target = when (kind) {
            2 -> quirks.get(TorchFlashRequiredFor3aUpdateQuirk::class.java)
            16 -> QuirkHolder(quirks)
            else -> quirks.get(CaptureSessionOnClosedNotCalledQuirk::class.java)
        }
    }

    constructor(messenger: BinaryMessenger) : this(23, null) {
        // The handler is given this instance before the channel is created. Incoming
        // keyboard-channel calls are therefore routed back to this object, while target stays
        // null.
        val handler = HtmlChannelHolder(this)
        // Setting the handler replaces any handler already registered on this channel name for the
        // same messenger.
        MethodChannel(messenger, "flutter/keyboard", MethodCodecs.standard, null).setMethodCallHandler(handler)
    }

    constructor(textView: TextView) : this(20, null) {
        target = TextHelper(textView)
    }

    constructor(messenger: BinaryMessenger, kind: Int) : this(kind, null) {
        // Kind 25 keeps the system-channel object in target. Any other kind, whatever its number,
        // registers a sensitive-content handler on its own channel and leaves target null.
        when (kind) {
            25 -> target = SystemChannel(messenger, "flutter/system", BinaryCodecs.binary, null, 8)
            else -> {
                // The handler holds a reference to this instance, so the instance stays reachable
                // for as long as the channel keeps the handler.
                val handler = SensitiveContentHandler(8, this)
                MethodChannel(messenger, "flutter/sensitivecontent", MethodCodecs.standard, null).setMethodCallHandler(handler)
            }
        }
    }

    constructor(contentUri: Uri, description: ClipDescription, linkUri: Uri) : this(6, null) {
        // ContentUriInfo is used from SDK 25 (N_MR1) onward, and LegacyContentUriInfo below that.
        target = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ContentUriInfo(contentUri, description, linkUri)
        } else {
            LegacyContentUriInfo(contentUri, description, linkUri, 2)
        }
    }

    /**
     * Kind 3 is the only kind whose target is a platform ContentInfo. getSource, getClip,
     * getFlags, getContentInfo and toString all depend on that.
     */
    constructor(info: ContentInfo) : this(3, null) {
        target = info
    }

    override fun run() {
        // Hands the stored AuthTask to the library's static entry point; this path only works when
        // target was set to an AuthTask.
        AuthTask.a(target as AuthTask)
    }

    override fun getSource(): Int {
        // getSource, getClip and getFlags each forward straight to the wrapped ContentInfo. They
        // work only for an instance built from a ContentInfo.
        return (target as ContentInfo).getSource()
    }

    override fun getClip(): ClipData {
        return (target as ContentInfo).getClip()
    }

    override fun setFutureResult(result: ResultCallback): Any {
        val holder = target as FutureHolder
        // The check runs before the assignment, so a second call reports the message instead of
        // overwriting a callback that was already stored.
        Checks.ensure(
            "The result can only set once!",
            holder.result == null
        )
        holder.result = result
        // The returned text only names the holder; it is not the result itself.
        return "FutureChain[" + holder + "]"
    }

    override fun getFlags(): Int {
        return (target as ContentInfo).getFlags()
    }

    override fun onFailure(t: Throwable) {
        (target as ImageProxy).close()
    }

    override fun getContentInfo(): ContentInfo? {
        return target as ContentInfo?
    }

    override fun get(): Any {
        // Only kind 19 builds a service builder from the held context. Every other kind treats
        // target as a Provider of a Context and returns its package name.
        when (kind) {
            19 -> {
                val context = (target as ContextHolder).context
                return ServiceBuilder(context, IdGenerator(10), Clock(9))
            }
            else -> {
                val packageName = ((target as Provider<*>).get() as Context).packageName
                // A null package name is turned into a NullPointerException that carries the
                // dependency-injection message, instead of null being returned to the caller.
                if (packageName == null) {
                    throw NullPointerException("Cannot return null from a non-@Nullable @Provides method")
                }
                return packageName
            }
        }
    }

    @Throws(Exception::class)
    fun processCapturedImage(t: Any?): Any {
        // The frame carries the image proxy, its format, crop, rotation, matrix, Exif and
        // metadata. Both conversion branches read the proxy before the finally block closes it.
        val imgFrameEntry = t as ImageEntry
        val frame = imgFrameEntry.frame
        val format = frame.format
        val originalBufferProxyImage = frame.source
        try {
            // YUV frames are encoded to JPEG here, while JPEG and JPEG_R frames already hold JPEG
            // bytes and are only copied. Any other format throws, and the close in the finally
            // block still runs.
            return when (format) {
                ImageFormat.YUV_420_888 -> encodeYuvToJpeg(imgFrameEntry)
                ImageFormat.JPEG, ImageFormat.JPEG_R -> convertPlaneBuffer(
                    imgFrameEntry,
                    format
                )

                else -> throw IllegalArgumentException("Unexpected format: $format")
            }
        } finally {
            // Always close the original image to avoid blocking the image pipeline.
            (originalBufferProxyImage as ImageProxy).close()
        }
    }

    override fun setRendererListener(listener: io.flutter.embedding.engine.renderer.FlutterUiDisplayListener) {
        (target as ListenerSlot).listener = listener
    }

    fun getState(): State? {
        // Reads the flow's current value without waiting. Until updateState runs, this is
        // StateValues.empty as set by the constructor.
        return (target as StateHolder).value as State?
    }

    fun getLocalizedString(s: String, locale: String?): String? {
        val context = target as LocalizedContext
        // Without a locale, the app's own context resolves the string. With a locale, a copy of
        // the current configuration gets that locale, and a derived context is created so the
        // app's configuration is not changed.
        var curContext = context.context
        if (locale != null) {
            val curLocale = LocalizedContext.toLocale(locale)
            val configuration = Configuration(context.context.resources.configuration)
            configuration.setLocale(curLocale)
            curContext = context.context.createConfigurationContext(configuration)
        }
        // The identifier is always looked up in the base context's package, even when resources
        // come from the locale-specific context.
        val pkg = context.context.packageName
        val id = curContext.resources.getIdentifier(s, "string", pkg)
        // getIdentifier returns 0 when no string resource has that name, and then this method
        // returns null instead of throwing.
        return if (id != 0) {
            curContext.resources.getString(id)
        } else null
    }

    override fun clearListener() {
        (target as ListenerSlot).listener = null
    }

    /**
     * Finds the end of the JPEG data for devices that may pad large JPEG images.
     * @return the supposed end index of jpegBytes, exclusively.
     */
    fun findJpegEnd(jpegBytes: ByteArray): Int {
        // The marker scan runs only when the quirk is present and one of these holds: the device
        // brand and model are in the quirk's list, the quirk's load check passes, or the data is
        // larger than 10,000,000 bytes. Otherwise the whole array length is returned.
        val largeJpegOrSamsung =
            (target as LargeJpegImageQuirk? != null && ("Samsung".equals(Build.BRAND, ignoreCase = true)
                    && LargeJpegImageQuirk.SAMSUNG_MODELS.contains(Build.MODEL.uppercase(Locale.US))
                    || LargeJpegImageQuirk.load()
                    || jpegBytes.size > 10000000))
        if (!largeJpegOrSamsung) {
            return jpegBytes.size
        }
        var internalJpegEnd = -1
        // The scan starts at offset 2, just past the 2-byte start-of-image marker. Each step needs
        // 4 bytes: the 0xFF marker prefix, which is -1 as a signed byte, the marker code and a
        // 2-byte length.
        var i = 2
        while (i + 4 <= jpegBytes.size) {
            val markerBegin = jpegBytes[i].toInt()
            // A byte that is not a marker prefix means the segment chain has broken. The scan
            // stops and the full length is returned.
            if (markerBegin != -1) {
                break
            }
            // This is the big-endian segment length, and it includes its own 2 length bytes. The
            // bytes are masked with 0xff so that values of 0x80 or more do not turn negative.
            val segmentLength =
                ((jpegBytes[i + 2].toInt() and 0xff) shl 8) or (jpegBytes[i + 3].toInt() and 0xff)
            if (jpegBytes[i + 1].toInt() == -38) {
                // Start of scan: the end-of-image marker follows the image data.
                var j = i + 2
                // From the start of scan, the first 0xFF 0xD9 pair ends the image, and its index
                // plus 2 is returned as the exclusive end. If no pair is found, the full length is
                // returned.
                while (j + 2 <= jpegBytes.size) {
                    if (jpegBytes[j].toInt() == -1 && jpegBytes[j + 1].toInt() == -39) {
                        internalJpegEnd = j + 2
                        break
                    }
                    j++
                }
                break
            }
            // This skips the 2 marker bytes plus the segment length. For example, at i = 2 with
            // length 0x0010 = 16, the next marker is read at i = 20.
            i += segmentLength + 2
        }
        return if (internalJpegEnd != -1) internalJpegEnd else jpegBytes.size
    }

    fun sendHtmlError(error: String?) {
        // The error is sent on the channel of the job's owner. The payload map holds the error
        // text, which may be null, and the job id, so the Dart side can match the error to its
        // job.
        val job = (target as HtmlErrorRequest).payload
        val owner = job.owner
        val body: MutableMap<String?, Any?> = HashMap()
        body.put("error", error)
        body.put("job", job.jobId)
        // The channel call passes no result callback, so any reply from the Dart side is ignored.
        owner.channel.invokeMethod("onHtmlError", body, null)
    }

    override fun onResume() {
    }

    override fun onSuccess(v: Void?) {
    }

    override fun onTokenFailed(errResp: String?) {
        // Every token callback assumes target is the verify plugin, which owns the auth helper,
        // the activity and the pending Flutter result.
        val helper = target as UmengVerifyPlugin
        Log.e("UmengVerify", "onTokenFailed: " + errResp)
        try {
            // Teardown order: hide the loading view, close the login page, detach this listener,
            // then drop the helper reference. The ?. calls make each step a no-op when the helper
            // is already null.
            helper.authHelper?.hideLoginLoading()
            helper.authHelper?.quitLoginPage()
            helper.authHelper?.setAuthListener(null)
            helper.authHelper = null
            // After teardown, the helper singleton is fetched again for the activity with a null
            // listener.
            PhoneNumberAuthHelper.getInstance(helper.activity, null)
            // A null response is parsed as an empty object, so code and msg come back empty. The
            // empty code is reported as 500, and the empty msg is replaced by the built-in failure
            // message.
            val json = JSONObject(errResp ?: "{}")
            val code = json.optString("code")
            val msg = json.optString("msg")
            val resultMap = mapOf(
                "code" to (if (code.length == 0) "500" else code),
                "token" to "",
                "msg" to (if (msg.length == 0) "获取token失败" else msg)
            )
            // The pending result is answered and then cleared. A later callback therefore finds
            // null, and ?. keeps it from answering twice.
            helper.pendingResult?.success(resultMap)
            helper.pendingResult = null
        } catch (e: Exception) {
            helper.authHelper?.hideLoginLoading()
            helper.authHelper?.quitLoginPage()
            helper.authHelper?.setAuthListener(null)
            helper.authHelper = null
            PhoneNumberAuthHelper.getInstance(helper.activity, null)
            Log.e("UmengVerify", "Parse error: " + e.message)
            val resultMap = mapOf(
                "code" to "500",
                "token" to "",
                "msg" to "解析返回数据失败: " + e.message
            )
            helper.pendingResult?.success(resultMap)
            helper.pendingResult = null
        }
    }

    override fun onTokenSuccess(resp: String?) {
        val helper = target as UmengVerifyPlugin
        Log.d("UmengVerify", "onTokenSuccess")
        try {
            // optString returns an empty string for a missing code, so this null check always
            // passes. A missing code falls through the when to the generic branch below.
            val json = JSONObject(resp ?: "{}")
            val code = json.optString("code")
            if (code != null) {
                when (code) {
                    "600000" -> {
                        helper.authHelper?.hideLoginLoading()
                        helper.authHelper?.quitLoginPage()
                        helper.authHelper?.setAuthListener(null)
                        helper.authHelper = null
                        PhoneNumberAuthHelper.getInstance(helper.activity, null)
                        val resultMap = mapOf(
                            "code" to code,
                            "token" to json.optString("token"),
                            "msg" to json.optString("msg")
                        )
                        helper.pendingResult?.success(resultMap)
                        helper.pendingResult = null
                        return
                    }

                    "600001" -> {
                        // This code only logs. The helper and the pending result are kept, because
                        // the flow is still open and a later callback will complete it.
                        Log.d("UmengVerify", "授权页已唤起")
                        return
                    }

                    "700000" -> {
                        // Unlike the success branch, both user-exit codes also call
                        // closeAuthPageReturnBack(true) before quitting the login page. They reply
                        // with an empty token and a default message when msg is absent.
                        helper.authHelper?.hideLoginLoading()
                        helper.authHelper?.closeAuthPageReturnBack(true)
                        helper.authHelper?.quitLoginPage()
                        helper.authHelper?.setAuthListener(null)
                        helper.authHelper = null
                        PhoneNumberAuthHelper.getInstance(helper.activity, null)
                        val resultMap = mapOf(
                            "code" to code,
                            "token" to "",
                            "msg" to json.optString("msg", "用户取消授权")
                        )
                        helper.pendingResult?.success(resultMap)
                        helper.pendingResult = null
                        return
                    }

                    "700001" -> {
                        helper.authHelper?.hideLoginLoading()
                        helper.authHelper?.closeAuthPageReturnBack(true)
                        helper.authHelper?.quitLoginPage()
                        helper.authHelper?.setAuthListener(null)
                        helper.authHelper = null
                        PhoneNumberAuthHelper.getInstance(helper.activity, null)
                        val resultMap = mapOf(
                            "code" to code,
                            "token" to "",
                            "msg" to json.optString("msg", "用户切换其它方式登录")
                        )
                        helper.pendingResult?.success(resultMap)
                        helper.pendingResult = null
                        return
                    }
                }
            }
            // Any other code tears down the auth helper and ends the flow, so pendingResult is
            // answered with that code.
            helper.authHelper?.hideLoginLoading()
            helper.authHelper?.quitLoginPage()
            helper.authHelper?.setAuthListener(null)
            helper.authHelper = null
            PhoneNumberAuthHelper.getInstance(helper.activity, null)
            // For example, a null response becomes "{}", so code is "" and the reply carries code
            // "" with the default unknown-error message.
            val resultMap = mapOf(
                "code" to code,
                "token" to "",
                "msg" to json.optString("msg", "未知错误")
            )
            helper.pendingResult?.success(resultMap)
            helper.pendingResult = null
        } catch (e: Exception) {
            helper.authHelper?.hideLoginLoading()
            helper.authHelper?.quitLoginPage()
            helper.authHelper?.setAuthListener(null)
            helper.authHelper = null
            PhoneNumberAuthHelper.getInstance(helper.activity, null)
            Log.e("UmengVerify", "Parse error: " + e.message)
            val resultMap = mapOf(
                "code" to "500",
                "token" to "",
                "msg" to "解析返回数据失败: " + e.message
            )
            helper.pendingResult?.success(resultMap)
            helper.pendingResult = null
        }
    }

    fun handlePermissionResult(error: String?) {
        // The four outcomes map as follows: no error gives true, denial gives false, a request
        // already in progress gives a named error, and anything else gives a generic error. Each
        // path answers the result exactly once and returns.
        val result = target as MethodChannel.Result
        if (error == null) {
            result.success(true)
            return
        }
        if (error == "MOBILE_SCANNER_CAMERA_PERMISSION_DENIED") {
            result.success(false)
            return
        }
        if (error == "MOBILE_SCANNER_CAMERA_PERMISSION_REQUEST_PENDING") {
            result.error(
                "MOBILE_SCANNER_CAMERA_PERMISSION_REQUEST_PENDING",
                "Another request is ongoing and multiple requests cannot be handled at once.",
                null
            )
            return
        }
        result.error("MOBILE_SCANNER_GENERIC_ERROR", "An unknown error occurred.", null)
    }

    fun convertPlaneBuffer(
        imgFrameEntry: ImageEntry,
        format: Int
    ): ImageFrame {
        val frame = imgFrameEntry.frame
        val quirkHolder = target as QuirkHolder
        val bufferProxyImage = frame.source as ImageProxy
        var imgBytes: ByteArray
        // When the quirk is absent, the whole plane buffer is copied as is. Capacity is used as
        // the array size, and rewind makes the copy start at index 0.
        if (quirkHolder.quirk == null) {
            val byteBuffer = bufferProxyImage.planes[0].buffer
            imgBytes = ByteArray(byteBuffer.capacity())
            byteBuffer.rewind()
            byteBuffer.get(imgBytes)
        } else {
            // Some camera drivers put padding bytes between the Exif segment and the JPEG
            // bitmap stream. If the marker segments cannot be walked up to the start of scan,
            // the data is cut from the second start-of-image marker.
            val byteBuffer = bufferProxyImage.planes[0].buffer
            val size = byteBuffer.capacity()
            imgBytes = ByteArray(size)
            byteBuffer.rewind()
            byteBuffer.get(imgBytes)

            var offset = 2
            var sosFound = false
            // The segment walk stops at the start of scan, at a byte that is not a marker prefix,
            // or when fewer than 4 bytes remain. Only reaching the start of scan keeps the data
            // unchanged.
            while (offset + 4 <= size && imgBytes[offset].toInt() == -1) {
                if (imgBytes[offset + 1].toInt() == -38) {
                    sosFound = true
                    break
                }
                // The 2 bytes after the marker hold the segment body length.
                val segmentBodyLength =
                    ((imgBytes[offset + 2].toInt() and 0xff) shl 8) or (imgBytes[offset + 3].toInt() and 0xff)
                // Adding the length plus 2 moves past the marker and its segment. A corrupt length
                // can jump beyond size, which simply ends the loop.
                offset += segmentBodyLength + 2
            }
            // 0 means "keep everything from the first byte". This stays in place when the start of
            // scan was reached.
            var jpegSOI = 0
            if (!sosFound) {
                jpegSOI = -1
                var position = 2
                // The search starts at 2, which is past the first start-of-image marker, so the
                // first 0xFF 0xD8 pair found is a later one. If no pair is found, jpegSOI stays -1
                // and the bytes are left uncut.
                while (position + 2 <= size) {
                    if (imgBytes[position].toInt() == -1 && imgBytes[position + 1].toInt() == -40) {
                        jpegSOI = position
                        break
                    }
                    position++
                }
            }
            if (jpegSOI != -1) {
                // The slice runs up to the buffer's limit, not its capacity. The array can
                // therefore shrink at both ends when the limit is below capacity.
                imgBytes = Arrays.copyOfRange(imgBytes, jpegSOI, byteBuffer.limit())
            }
        }

        return ImageFrame(
            imgBytes, Objects.requireNonNull(frame.exif), format,
            frame.size, frame.crop,
            frame.rotation, frame.matrix,
            frame.metadata
        )
    }

    fun shouldUseTorchFor3aUpdate(): Boolean {
        // This defaults to false, so a missing quirk always gives false, and the result is logged
        // before it is returned.
        var shouldUseFlashModeTorch = false
        val quirk = target as TorchFlashRequiredFor3aUpdateQuirk?
        if (quirk != null) {
            val characteristics = quirk.cameraCharacteristics
            // Torch mode is used whenever the quirk is present and either the SDK is below P or
            // the camera lacks the external-flash auto-exposure mode.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P ||
                CameraUtil.getSupportedAeMode(
                    characteristics,
                    CameraMetadata.CONTROL_AE_MODE_ON_EXTERNAL_FLASH
                ) != CameraMetadata.CONTROL_AE_MODE_ON_EXTERNAL_FLASH
            ) {
                shouldUseFlashModeTorch = true
            }
        }
        FlashLogger.log(
            "UseFlashModeTorchFor3aUpdate",
            "shouldUseFlashModeTorch: $shouldUseFlashModeTorch"
        )
        return shouldUseFlashModeTorch
    }

    fun updateState(newState: State) {
        // This is a compare-and-set retry loop. When another thread changes the value between the
        // read and the swap, the loop reads again and recomputes.
        val stateHolder = target as StateHolder
        var oldState: Any?
        var updatedState: Any?
        do {
            oldState = stateHolder.value
            val cachedState = oldState as State?
            updatedState = if (cachedState !is Settled && cachedState != StateValues.empty) {
                if (cachedState is Loading) {
                    if (newState.version > cachedState.version) {
                        newState
                    } else {
                        cachedState
                    }
                } else if (cachedState is Pending) {
                    cachedState
                } else {
                    // Any other state, including a null stored value, throws. No swap is tried in
                    // that case.
                    throw UnexpectedStateException()
                }
            } else {
                newState
            }
            val protectedOldState = if (oldState == null) NullValues.NULL else oldState
            val protectedUpdatedState = if (updatedState == null) NullValues.NULL else updatedState
        } while (!stateHolder.compareAndSet(protectedOldState, protectedUpdatedState))
    }

    override fun toString(): String {
        // Only kind 3 prints the wrapped ContentInfo; every other kind uses the default object
        // text.
        return if (kind != 3) {
            super.toString()
        } else "ContentInfoCompat{" + (target as ContentInfo?) + "}"
    }

    fun flushPendingUpdate() {
        val imageCapture = target as ImageCapture
        // Locking on the pending-rotation holder keeps a concurrent writer from setting a new
        // rotation between reading and clearing it.
        synchronized(imageCapture.pendingRotation) {
            // getAndSet(null) consumes the pending value, so each stored rotation is applied at
            // most once. It is skipped when it already equals the current target rotation.
            val targetRotation =
                imageCapture.pendingRotation.getAndSet(null)
            if (targetRotation != null) {
                if (targetRotation != imageCapture.getTargetRotation()) {
                    imageCapture.applyRotation(targetRotation)
                }
                return
            }
        }
    }

    companion object {
        @JvmStatic
        fun fromStartupIntent(intent: Intent): TaggedDispatcher {
            // Each extra maps to one engine flag, and unset extras add nothing. The vm-service
            // port is added only when it is greater than 0, so the default of 0 adds no flag.
            val args: MutableList<String> = ArrayList<String>()
            if (intent.getBooleanExtra("trace-startup", false)) {
                args.add("--trace-startup")
            }
            if (intent.getBooleanExtra("start-paused", false)) {
                args.add("--start-paused")
            }
            val port = intent.getIntExtra("vm-service-port", 0)
            if (port > 0) {
                args.add("--vm-service-port=" + port)
            }
            if (intent.getBooleanExtra("disable-service-auth-codes", false)) {
                args.add("--disable-service-auth-codes")
            }
            if (intent.getBooleanExtra("endless-trace-buffer", false)) {
                args.add("--endless-trace-buffer")
            }
            if (intent.getBooleanExtra("use-test-fonts", false)) {
                args.add("--use-test-fonts")
            }
            if (intent.getBooleanExtra("enable-dart-profiling", false)) {
                args.add("--enable-dart-profiling")
            }
            if (intent.getBooleanExtra("profile-startup", false)) {
                args.add("--profile-startup")
            }
            if (intent.getBooleanExtra("enable-software-rendering", false)) {
                args.add("--enable-software-rendering")
            }
            if (intent.getBooleanExtra("skia-deterministic-rendering", false)) {
                args.add("--skia-deterministic-rendering")
            }
            if (intent.getBooleanExtra("trace-skia", false)) {
                args.add("--trace-skia")
            }
            val allowlist = intent.getStringExtra("trace-skia-allowlist")
            if (allowlist != null) {
                args.add("--trace-skia-allowlist=" + allowlist)
            }
            if (intent.getBooleanExtra("trace-systrace", false)) {
                args.add("--trace-systrace")
            }
            // These keys are tested only for presence. profile-microtasks adds its flag whatever
            // its value, and trace-to-file and dart-flags copy the string value into the flag.
            if (intent.hasExtra("trace-to-file")) {
                args.add("--trace-to-file=" + intent.getStringExtra("trace-to-file"))
            }
            if (intent.hasExtra("profile-microtasks")) {
                args.add("--profile-microtasks")
            }
            // Impeller is tri-state. An absent extra adds nothing, and a present one adds an
            // explicit true or false flag.
            if (intent.hasExtra("enable-impeller")) {
                if (intent.getBooleanExtra("enable-impeller", false)) {
                    args.add("--enable-impeller=true")
                } else {
                    args.add("--enable-impeller=false")
                }
            }
            if (intent.getBooleanExtra("enable-vulkan-validation", false)) {
                args.add("--enable-vulkan-validation")
            }
            if (intent.getBooleanExtra("dump-skp-on-shader-compilation", false)) {
                args.add("--dump-skp-on-shader-compilation")
            }
            if (intent.getBooleanExtra("cache-sksl", false)) {
                args.add("--cache-sksl")
            }
            if (intent.getBooleanExtra("purge-persistent-cache", false)) {
                args.add("--purge-persistent-cache")
            }
            if (intent.getBooleanExtra("verbose-logging", false)) {
                args.add("--verbose-logging")
            }
            if (intent.hasExtra("dart-flags")) {
                args.add("--dart-flags=" + intent.getStringExtra("dart-flags"))
            }
            // The flag constructor leaves target null. The args are then stored as a HashSet,
            // which drops duplicates and does not keep the order in which they were added.
            val dispatcher = TaggedDispatcher(15, false)
            dispatcher.target = HashSet(args)
            return dispatcher
        }

        @JvmStatic
        @Throws(ImageCaptureException::class)
        fun encodeYuvToJpeg(imgFrameEntry: ImageEntry): ImageFrame {
            val frame = imgFrameEntry.frame
            val bufferProxyImage = frame.source as ImageProxy
            val frameCrop = frame.crop
            val jpegBytes: ByteArray
            try {
                // The encoder receives the proxy, crop, quality and rotation. Any encode failure
                // is rethrown as a capture exception so that callers handle only one exception
                // type.
                jpegBytes = JpegEncoder.encode(
                    bufferProxyImage,
                    frameCrop,
                    imgFrameEntry.quality,
                    frame.rotation
                )
            } catch (e: EncodeException) {
                throw ImageCaptureException(
                    1,
                    "Failed to encode the image to JPEG.",
                    e
                )
            }

            val newSourceExif: ExifData
            try {
                // The Exif is read from the newly encoded bytes, not from the source frame, so it
                // matches the JPEG that is returned.
                val byteArrayInputStream = ByteArrayInputStream(jpegBytes)
                newSourceExif = ExifData(StreamSource(byteArrayInputStream))
            } catch (e: IOException) {
                throw ImageCaptureException(
                    0,
                    "Failed to extract Exif from YUV-generated JPEG",
                    e
                )
            }
            // The output's size equals the crop, and its crop rect covers the whole output. For
            // example, a crop of (100, 50, 740, 530) gives a 640x480 size and the rect (0, 0, 640,
            // 480).
            val shearedBitmapSize = Size(frameCrop.width(), frameCrop.height())

            return ImageFrame(
                jpegBytes, newSourceExif, ImageFormat.JPEG,
                shearedBitmapSize, Rect(0, 0, frameCrop.width(), frameCrop.height()),
                frame.rotation, Matrix(frame.matrix).apply {
                    postTranslate(-frameCrop.left.toFloat(), -frameCrop.top.toFloat())
                }, frame.metadata
            )
        }
    }
}
