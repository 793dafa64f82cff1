/*
 * Robolectric tests of capture processing, the JPEG end search, quirk lookups, pending rotation,
 * use-case typing and the flag control. The helpers build every frame on an 8x6 image cropped to a
 * 4x4 rect at (2, 1), with rotation 90 and quality 90, so each test varies only the planes, format
 * and quirks.
 */
package camera

import E.ImageCapture
import E.ImageCaptureException
import E.ImageProxy
import E.UseCase
import E.Preview
import J.ImageEntry
import K.CameraQuirks
import M.ExifData
import O0.StreamSource
import U.ImageFrame
import Y.StreamSharing
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Rect
import android.hardware.camera2.CameraCharacteristics
import android.media.ExifInterface
import android.util.Size
import androidx.camera.camera2.internal.compat.quirk.TorchFlashRequiredFor3aUpdateQuirk
import androidx.camera.core.internal.compat.quirk.IncorrectJpegMetadataQuirk
import app.restart.ActionRunnable
import camera.usecase.UseCaseType
import camera.usecase.toUseCaseType
import n0.ResultCallback
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowCameraCharacteristics
import plugin.bridge.TaggedDispatcher
import x.CameraController
import x.CameraFlagControl
import java.nio.ByteBuffer

@RunWith(RobolectricTestRunner::class)
class CameraTest {
    /**
     * Each Int keeps only its low byte, so 0xFF becomes -1 and JPEG marker bytes can be written as
     * hex.
     */
    private fun bytes(vararg values: Int) = ByteArray(values.size) { values[it].toByte() }

    private fun image(vararg planes: ImageProxy.Plane) = ImageProxy(8, 6, arrayOf(*planes))

    private fun process(quirks: List<Any>, image: ImageProxy, format: Int, exif: ExifData? = null): ImageFrame {
        // Rect(2, 1, 6, 5) is 4 wide and 4 tall; the expected size, crop and matrix below follow
        // from it.
        val frame = ImageFrame(image, exif, format, Size(8, 6), Rect(2, 1, 6, 5), 90, Matrix(), null)
        return TaggedDispatcher(CameraQuirks(quirks), 16).processCapturedImage(ImageEntry(frame, 90)) as ImageFrame
    }

    /** A JPEG frame's plane and its Exif. */
    private fun jpegProcess(quirks: List<Any>, bytes: ByteArray, format: Int = ImageFormat.JPEG): ByteArray {
        val image = jpeg(bytes)
        val frame = process(quirks, image, format, ExifData(StreamSource(bytes.inputStream())))
        // Processing must close the input image even though its bytes are passed on.
        assertTrue(image.isClosed)
        return frame.source as ByteArray
    }

    private fun jpeg(bytes: ByteArray) = image(ImageProxy.Plane(ByteBuffer.wrap(bytes)))

    @Test
    fun yuvImageBecomesACroppedJpeg() {
        // Y holds 48 luma values 0, 5, ..., 235 at stride 8; U and V are 4x3 chroma planes at
        // stride 4, where -100 reads as 156 unsigned.
        val yuv = image(
            ImageProxy.Plane(ByteBuffer.wrap(ByteArray(48) { (it * 5).toByte() }), 8, 1),
            ImageProxy.Plane(ByteBuffer.wrap(ByteArray(12) { 90 }), 4, 1),
            ImageProxy.Plane(ByteBuffer.wrap(ByteArray(12) { -100 }), 4, 1),
        )
        val frame = process(emptyList(), yuv, ImageFormat.YUV_420_888)
        val jpeg = frame.source as ByteArray
        assertArrayEquals(bytes(0xFF, 0xD8), jpeg.copyOf(2))
        val decoded = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size)
        assertEquals(4 to 4, decoded.width to decoded.height)
        assertEquals(ImageFormat.JPEG, frame.format)
        // The new frame uses the crop's own coordinates: size 4x4, a crop at the origin, and a
        // matrix shifted by minus the old left and top.
        assertEquals(Size(4, 4), frame.size)
        assertEquals(Rect(0, 0, 4, 4), frame.crop)
        assertEquals(Matrix().apply { setTranslate(-2f, -1f) }, frame.matrix)
        // Rotation 90 is expected as the new JPEG's Exif orientation.
        assertEquals(ExifInterface.ORIENTATION_ROTATE_90, frame.exif!!.exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0))
        assertTrue(yuv.isClosed)
    }

    @Test
    fun yuvEncodeFailureIsCode1AndOtherFormatsThrow() {
        // The first Y sample read, at index 1*8+2 = 10, lies past the one-byte buffer, so encoding
        // fails; code 1 and a closed image are expected.
        val broken = image(ImageProxy.Plane(ByteBuffer.allocate(1), 8, 1), ImageProxy.Plane(ByteBuffer.allocate(1)), ImageProxy.Plane(ByteBuffer.allocate(1)))
        try {
            process(emptyList(), broken, ImageFormat.YUV_420_888)
            throw AssertionError("no exception")
        } catch (e: ImageCaptureException) {
            assertEquals(1, e.code)
        }
        assertTrue(broken.isClosed)
        val other = jpeg(bytes(1))
        try {
            // NV21 is expected to be rejected with IllegalArgumentException, and the image is
            // still closed.
            process(emptyList(), other, ImageFormat.NV21)
            throw AssertionError("no exception")
        } catch (e: IllegalArgumentException) {
        }
        assertTrue(other.isClosed)
    }

    @Test
    fun jpegPlaneIsCopiedAndCutAtThePaddedImage() {
        // Start of image, an APP1 segment, padding, then the real image's start.
        val padded = bytes(0xFF, 0xD8, 0xFF, 0xE1, 0x00, 0x04, 0x01, 0x02, 0x00, 0x00, 0xFF, 0xD8, 0xFF, 0xD9)
        val quirk = listOf<Any>(IncorrectJpegMetadataQuirk())
        assertArrayEquals(padded, jpegProcess(emptyList(), padded))
        // With the quirk and JPEG_R format, APP1's length 4 ends that segment at offset 8, two
        // padding bytes follow, and the output is expected to start at the FF D8 at offset 10.
        assertArrayEquals(bytes(0xFF, 0xD8, 0xFF, 0xD9), jpegProcess(quirk, padded, ImageFormat.JPEG_R))
        // With the quirk and plain JPEG format these bytes are expected back unchanged; here
        // APP1's length 2 ends at offset 6, where FF DA follows.
        val scanReached = bytes(0xFF, 0xD8, 0xFF, 0xE1, 0x00, 0x02, 0xFF, 0xDA, 0x00, 0x02, 0xFF, 0xD8, 0xFF, 0xD9)
        assertArrayEquals(scanReached, jpegProcess(quirk, scanReached))
    }

    @Test
    fun jpegEndIsFoundOnlyWithTheLargeJpegQuirk() {
        // Layout: FF D8, an FF E0 segment of length 4, FF DA of length 2 plus one data byte, FF D9
        // at offset 13, then two padding bytes, 17 bytes in all.
        val padded = bytes(0xFF, 0xD8, 0xFF, 0xE0, 0x00, 0x04, 0x00, 0x00, 0xFF, 0xDA, 0x00, 0x02, 0x11, 0xFF, 0xD9, 0x00, 0x00)
        assertEquals(17, TaggedDispatcher(26).findJpegEnd(padded))
        // The Build brand and model set here are expected to enable the large-JPEG quirk for
        // dispatchers made afterwards.
        ShadowBuild.setBrand("samsung")
        ShadowBuild.setModel("SM-G930F")
        // With the quirk the end is just past FF D9, at 13 + 2 = 15; without it the whole length,
        // 17, comes back.
        assertEquals(15, TaggedDispatcher(26).findJpegEnd(padded))
        assertEquals(15, TaggedDispatcher(26).findJpegEnd(padded.copyOf(15)))
        // Cut at 13, the FF D9 is gone, so the array's own length, 13, is expected.
        assertEquals(13, TaggedDispatcher(26).findJpegEnd(padded.copyOf(13)))
    }

    @Test
    fun torchIsUsedFor3aWhenExternalFlashAeIsMissing() {
        fun torch(vararg aeModes: Int): Boolean {
            val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
            Shadow.extract<ShadowCameraCharacteristics>(characteristics).set(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES, aeModes)
            return TaggedDispatcher(CameraQuirks(listOf(TorchFlashRequiredFor3aUpdateQuirk(characteristics))), 2).shouldUseTorchFor3aUpdate()
        }
        assertFalse(TaggedDispatcher(CameraQuirks(emptyList()), 2).shouldUseTorchFor3aUpdate())
        assertTrue(torch(0, 1, 2))
        // The two lists differ only in their last mode, 2 or 5, and that alone flips the expected
        // answer.
        assertFalse(torch(0, 1, 5))
    }

    @Test
    fun pendingRotationIsAppliedOnceWhenItDiffers() {
        val capture = ImageCapture(0)
        capture.pendingRotation.set(90)
        // Pending 90 differs from target 0, so it is expected to be applied and then cleared.
        TaggedDispatcher(0, capture).flushPendingUpdate()
        assertEquals(90, capture.getTargetRotation())
        assertNull(capture.pendingRotation.get())
        capture.pendingRotation.set(90)
        // A pending value equal to the target is still expected to be cleared.
        TaggedDispatcher(0, capture).flushPendingUpdate()
        assertNull(capture.pendingRotation.get())
    }

    @Test
    fun failureClosesTheHeldImage() {
        val image = jpeg(bytes(1))
        TaggedDispatcher(0, image).onFailure(RuntimeException())
        assertTrue(image.isClosed)
    }

    @Test
    fun useCaseTypes() {
        assertEquals(UseCaseType.PREVIEW, Preview().toUseCaseType())
        assertEquals(UseCaseType.IMAGE_CAPTURE, ImageCapture(0).toUseCaseType())
        assertEquals(UseCaseType.VIDEO_CAPTURE, UseCase(isVideoCapture = true).toUseCaseType())
        // The video-capture flag takes precedence over the StreamSharing type.
        assertEquals(UseCaseType.VIDEO_CAPTURE, StreamSharing(isVideoCapture = true).toUseCaseType())
        assertEquals(UseCaseType.STREAM_SHARING, StreamSharing().toUseCaseType())
        assertEquals(UseCaseType.UNDEFINED, UseCase().toUseCaseType())
    }

    @Test
    fun controlFlagCompletesOnceTheCameraShowsIt() {
        val controller = CameraController()
        val control = CameraFlagControl(controller).apply { isActive = true }
        var oldCalls = 0
        control.resultListener = CameraController.ResultListener { _, _ -> oldCalls++; false }
        controller.addListener(control.resultListener!!)
        val callback = ResultCallback()
        // On a fresh controller updateSessionConfig returns 1, so a FlagResultListener for session
        // 1 skips (0, true) and the mismatch (1, false) and completes on (1, true).
        ActionRunnable(control, true, callback).run()
        controller.onCaptureResult(0, true)
        controller.onCaptureResult(1, false)
        assertFalse(callback.isDone)
        controller.onCaptureResult(1, true)
        assertTrue(callback.isDone)
        assertNull(callback.failure)
        // Zero calls means the old listener was removed before any result arrived.
        assertEquals(0, oldCalls)
    }

    @Test
    fun controlFlagFailsWhenTheCameraIsInactive() {
        val callback = ResultCallback()
        // A new control has isActive false, so the callback is expected to fail instead of the run
        // throwing.
        ActionRunnable(CameraFlagControl(CameraController()), true, callback).run()
        assertEquals("Camera is not active.", callback.failure!!.message)
    }
}
