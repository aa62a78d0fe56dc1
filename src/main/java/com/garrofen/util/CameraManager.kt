/*
 * Wraps CameraX to show a live preview and save still photos as JPEG files in app-private storage.
 * startCamera obtains the process camera provider asynchronously, builds preview and capture use
 * cases, picks a lens with fallback and binds them to the given lifecycle on the main executor.
 * The capture use case and provider are kept in fields shared with takePicture and stopCamera.
 * takePicture works only after a successful bind; after stopCamera it reports null until
 * startCamera runs again. Failures are logged and passed to callbacks rather than thrown.
 */
package com.garrofen.util

import android.Manifest
import android.content.Context
import android.net.Uri
import android.util.Log
import android.view.Surface
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale

class CameraManager(private val context: Context) {

    companion object {
        private const val TAG = "CameraManager"
        /**
         * Lists only the camera permission; nothing in this class checks or requests it.
         */
        val REQUIRED_PERMISSIONS = arrayOf(Manifest.permission.CAMERA)
    }

    /**
     * Non-null only after a successful bind; takePicture treats null as not ready.
     */
    private var imageCapture: ImageCapture? = null
    private var cameraProvider: ProcessCameraProvider? = null

    fun startCamera(
        previewView: PreviewView,
        lifecycleOwner: LifecycleOwner,
        lensFacing: Int = CameraSelector.LENS_FACING_BACK,
        onReady: (() -> Unit)? = null,
        onError: ((Throwable) -> Unit)? = null
    ) {
        try {
            val providerFuture = ProcessCameraProvider.getInstance(context.applicationContext)

            // startCamera returns before this runs, so onReady is the only signal that binding
            // finished; the main executor keeps field writes on the main thread.
            providerFuture.addListener({
                try {
                    val provider = providerFuture.get()
                    cameraProvider = provider

                    // An unattached PreviewView has no display, so rotation then defaults to 0.
                    val rotation = previewView.display?.rotation ?: Surface.ROTATION_0

                    val preview = Preview.Builder()
                        .setTargetRotation(rotation)
                        .build()
                        .also { it.setSurfaceProvider(previewView.surfaceProvider) }

                    // Assigned before lens selection; if selection or binding throws, the catch
                    // below resets it so takePicture cannot use an unbound use case.
                    imageCapture = ImageCapture.Builder()
                        .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                        .setTargetRotation(rotation)
                        .build()

                    val preferredSelector = CameraSelector.Builder()
                        .requireLensFacing(lensFacing)
                        .build()

                    // Fall back to any available camera if the requested lens is missing
                    val selector = when {
                        hasCameraSafely(provider, preferredSelector) -> preferredSelector
                        // Example: lensFacing front on a device with only a back camera fails the
                        // first check, so this branch selects the back camera.
                        hasCameraSafely(provider, CameraSelector.DEFAULT_BACK_CAMERA) -> {
                            CameraSelector.DEFAULT_BACK_CAMERA
                        }

                        hasCameraSafely(provider, CameraSelector.DEFAULT_FRONT_CAMERA) -> {
                            CameraSelector.DEFAULT_FRONT_CAMERA
                        }

                        else -> {
                            throw IllegalStateException("No available camera on device")
                        }
                    }

                    // Unbinding first lets a repeated startCamera, such as one switching lens,
                    // replace the earlier use cases instead of adding to them.
                    provider.unbindAll()
                    provider.bindToLifecycle(lifecycleOwner, selector, preview, imageCapture)
                    onReady?.invoke()
                } catch (error: Throwable) {
                    imageCapture = null
                    Log.e(TAG, "Camera binding failed", error)
                    onError?.invoke(error)
                }
            }, ContextCompat.getMainExecutor(context.applicationContext))
        } catch (error: Throwable) {
            // Catches failures thrown synchronously by getInstance or addListener, before any
            // listener runs.
            imageCapture = null
            Log.e(TAG, "Camera provider init failed", error)
            onError?.invoke(error)
        }
    }

    /**
     * Early failures call onResult synchronously; capture outcomes arrive later on the main
     * executor.
     */
    fun takePicture(onResult: (Uri?) -> Unit) {
        val capture = imageCapture
        if (capture == null) {
            Log.e(TAG, "ImageCapture not initialized")
            onResult(null)
            return
        }

        val photoFile = try {
            createPhotoFile()
        } catch (error: Throwable) {
            Log.e(TAG, "Cannot create photo file", error)
            onResult(null)
            return
        }

        val outputOptions = ImageCapture.OutputFileOptions.Builder(photoFile).build()

        try {
            capture.takePicture(
                outputOptions,
                ContextCompat.getMainExecutor(context.applicationContext),
                object : ImageCapture.OnImageSavedCallback {
                    override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                        // savedUri may be null for file-based output, so the URI is built from the
                        // target file.
                        val uri = output.savedUri ?: Uri.fromFile(photoFile)
                        Log.d(TAG, "Photo saved: $uri")
                        onResult(uri)
                    }

                    override fun onError(exception: ImageCaptureException) {
                        Log.e(TAG, "Photo capture failed", exception)
                        onResult(null)
                    }
                }
            )
        } catch (error: Throwable) {
            Log.e(TAG, "takePicture failed before callback", error)
            onResult(null)
        }
    }

    fun stopCamera() {
        try {
            cameraProvider?.unbindAll()
        } catch (error: Throwable) {
            Log.e(TAG, "Camera unbind failed", error)
        } finally {
            // Runs even if unbinding throws, so the manager always ends in the not-started state.
            imageCapture = null
            cameraProvider = null
        }
    }

    private fun createPhotoFile(): File {
        val dir = File(context.applicationContext.filesDir, "pdr_photos")
        if (!dir.exists() && !dir.mkdirs()) {
            throw IllegalStateException("Cannot create photo dir: ${dir.absolutePath}")
        }
        // Millisecond resolution keeps photos taken in quick succession in separate files.
        val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.getDefault()).format(System.currentTimeMillis())
        return File(dir, "PDR_$timestamp.jpg")
    }

    /**
     * Turns an exception from hasCamera into false so the fallback chain moves on to the next
     * selector.
     */
    private fun hasCameraSafely(provider: ProcessCameraProvider, selector: CameraSelector): Boolean {
        return try {
            provider.hasCamera(selector)
        } catch (_: Throwable) {
            false
        }
    }
}
