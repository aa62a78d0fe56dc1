/*
 * Shows a live camera preview and hands back one photo URI under REQUEST_KEY, taken with the
 * camera or picked from the gallery. onViewCreated builds a CameraManager, turns capture off and
 * checks permissions. startCamera turns capture back on only when the preview reports ready. Both
 * paths end in returnResult, which posts the URI and pops this fragment. Callbacks check _binding
 * and isAdded because they can arrive after onDestroyView has cleared the view.
 */
package com.garrofen.ui.newrequest

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResult
import com.garrofen.databinding.FragmentCameraBinding
import com.garrofen.util.CameraManager

class CameraFragment : Fragment() {

    companion object {
        const val REQUEST_KEY = "camera_result"
        const val RESULT_URI_KEY = "photo_uri"
    }

    /**
     * Non-null only between onCreateView and onDestroyView; binding throws outside that window, so
     * asynchronous callbacks read _binding instead.
     */
    private var _binding: FragmentCameraBinding? = null
    private val binding get() = _binding!!
    private var cameraManager: CameraManager? = null

    /**
     * Registered as a field initializer because result launchers must be registered before the
     * fragment is started.
     */
    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        if (_binding == null || !isAdded) return@registerForActivityResult
        // Only the camera entry decides; a missing or false value closes the screen, whatever the
        // other permissions returned.
        if (permissions[android.Manifest.permission.CAMERA] == true) {
            startCamera()
        } else {
            Toast.makeText(requireContext(), "Разрешение на камеру не выдано", Toast.LENGTH_SHORT).show()
            parentFragmentManager.popBackStack()
        }
    }

    private val galleryLauncher = registerForActivityResult(
        ActivityResultContracts.GetContent()
    ) { uri ->
        if (_binding == null || !isAdded) return@registerForActivityResult
        // A null uri means the picker closed without a choice, so nothing happens and the preview
        // stays open.
        uri?.let { returnResult(it) }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = FragmentCameraBinding.inflate(inflater, container, false).also { _binding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        cameraManager = CameraManager(requireContext())
        binding.cameraPreview.implementationMode =
            PreviewView.ImplementationMode.COMPATIBLE
        // Capture stays off until startCamera's onReady runs, so a tap cannot reach takePicture
        // before the preview is ready.
        binding.btnCapture.setEnabled(false)
        binding.progressBar.visibility = View.GONE

        binding.btnCapture.setOnClickListener { capturePhoto() }
        binding.btnGallery.setOnClickListener {
            try { galleryLauncher.launch("image/*") }
            catch (e: Exception) { Toast.makeText(requireContext(), "Не удалось открыть галерею", Toast.LENGTH_SHORT).show() }
        }
        binding.btnClose.setOnClickListener { parentFragmentManager.popBackStack() }

        checkPermissionsAndStart()
    }

    private fun checkPermissionsAndStart() {
        if (!isAdded || _binding == null) return
        // Every listed permission must already be granted to skip the request; a single missing
        // one launches the request for the whole array.
        val allGranted = CameraManager.REQUIRED_PERMISSIONS.all { perm ->
            ContextCompat.checkSelfPermission(requireContext(), perm) == android.content.pm.PackageManager.PERMISSION_GRANTED
        }
        if (allGranted) {
            startCamera()
        } else {
            try {
                permissionLauncher.launch(CameraManager.REQUIRED_PERMISSIONS)
            } catch (e: Exception) {
                Toast.makeText(requireContext(), "Не удалось запросить доступ к камере", Toast.LENGTH_SHORT).show()
                parentFragmentManager.popBackStack()
            }
        }
    }

    private fun startCamera() {
        // The local copy keeps this call working on one binding even if onDestroyView clears the
        // field later.
        val b = _binding ?: return
        b.btnCapture.setEnabled(false)
        b.progressBar.visibility = View.VISIBLE
        // Passing viewLifecycleOwner scopes the camera to the view, which is torn down in
        // onDestroyView while the fragment itself may remain.
        cameraManager?.startCamera(
            previewView = b.cameraPreview,
            lifecycleOwner = viewLifecycleOwner,
            onReady = {
                _binding?.let {
                    it.progressBar.visibility = View.GONE
                    it.btnCapture.setEnabled(true)
                }
            },
            onError = { e ->
                _binding?.let {
                    it.progressBar.visibility = View.GONE
                    it.btnCapture.setEnabled(false)
                }
                if (isAdded) {
                    // An unavailable camera closes the screen, but the toast and pop run only
                    // while the fragment is still attached.
                    Toast.makeText(requireContext(), "Камера недоступна на этом устройстве", Toast.LENGTH_SHORT).show()
                    parentFragmentManager.popBackStack()
                }
            }
        )
    }

    private fun capturePhoto() {
        val b = _binding ?: return
        // With the button off, a second tap cannot start another takePicture before the callback
        // turns it back on.
        b.btnCapture.setEnabled(false)
        b.progressBar.visibility = View.VISIBLE
        cameraManager?.let { cam ->
            cam.takePicture { uri ->
                val bb = _binding ?: return@takePicture
                bb.progressBar.visibility = View.GONE
                bb.btnCapture.setEnabled(true)
                // A null uri means the shot failed, and the button is already back on so the user
                // can retry.
                if (uri != null) returnResult(uri)
                else if (isAdded) Toast.makeText(requireContext(), "Ошибка съёмки", Toast.LENGTH_SHORT).show()
            }
        } ?: run {
            // Runs when cameraManager is null and undoes the control changes made above.
            b.progressBar.visibility = View.GONE
            b.btnCapture.setEnabled(true)
            Toast.makeText(requireContext(), "Камера не инициализирована", Toast.LENGTH_SHORT).show()
        }
    }

    private fun returnResult(uri: Uri) {
        // Skipped once detached, because setFragmentResult and parentFragmentManager need an
        // attached fragment.
        if (!isAdded) return
        // The URI travels as a string, so the listener reads it back with getString and parses it.
        val bundle = Bundle().apply { putString(RESULT_URI_KEY, uri.toString()) }
        setFragmentResult(REQUEST_KEY, bundle)
        parentFragmentManager.popBackStack()
    }

    override fun onDestroyView() {
        // The camera stops while the preview view still exists; nulling both fields afterwards
        // lets late callbacks see the teardown.
        cameraManager?.stopCamera()
        cameraManager = null
        _binding = null
        super.onDestroyView()
    }
}
