/*
 * Screen for writing a support ticket: the user types a message, may attach up to five images, and
 * sends both with a contact phone number to the API. Picked images are read and base64-encoded off
 * the main thread, then added on the main thread to the attachments list, which submit copies into
 * the request. The binding exists only between onCreateView and onDestroyView, so the coroutines
 * check it before touching views.
 */
package com.garrofen.ui.support

import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.garrofen.data.api.ApiClient
import com.garrofen.data.api.ApiResult
import com.garrofen.data.api.CreateTicketRequest
import com.garrofen.data.api.safeApiCall
import com.garrofen.databinding.FragmentNewTicketBinding
import com.garrofen.util.UserSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NewTicketFragment : Fragment() {

    private var _binding: FragmentNewTicketBinding? = null
    /**
     * Non-null accessor that throws when the view is gone, which is why the async callbacks test
     * _binding itself instead.
     */
    private val binding get() = _binding!!

    // Selected screenshots as base64 data URIs (max 5)
    private val attachments = mutableListOf<String>()

    // Pick image launcher
    private val pickImage: ActivityResultLauncher<String> = registerForActivityResult(
        ActivityResultContracts.GetContent()
    ) { uri ->
        if (uri == null) return@registerForActivityResult
        // This is an early check. It is repeated on the main thread at the add, because a second
        // pick can return while an earlier one is still being encoded. For example, with 4
        // attached, both picks pass here, but only the first to finish is kept.
        if (attachments.size >= 5) {
            Toast.makeText(requireContext(), "Максимум 5 скриншотов", Toast.LENGTH_SHORT).show()
            return@registerForActivityResult
        }
        // The whole file is read into memory and encoded here, which can be slow for large images,
        // so it runs on the IO dispatcher.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val stream = requireContext().contentResolver.openInputStream(uri) ?: return@launch
                val bytes = stream.use { it.readBytes() }
                // Falls back to image/jpeg when the resolver reports no type.
                val mime = requireContext().contentResolver.getType(uri) ?: "image/jpeg"
                // NO_WRAP keeps the encoded data on a single line, so the data URI contains no
                // line breaks.
                val b64 = "data:$mime;base64," + Base64.encodeToString(bytes, Base64.NO_WRAP)
                withContext(Dispatchers.Main) {
                    // The list is only changed on the main thread, so this re-check and add cannot
                    // interleave with another add.
                    if (!isAdded || attachments.size >= 5) return@withContext
                    attachments.add(b64)
                    if (_binding != null) updateAttachmentCount()
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    Toast.makeText(requireContext(), "Не удалось прикрепить файл", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentNewTicketBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val ctx = requireContext()

        // Pre-fill phone from session
        val phone = UserSession.getPhone(ctx)
        binding.etPhone.setText(phone)

        binding.btnAttach.setOnClickListener {
            if (attachments.size >= 5) {
                Toast.makeText(ctx, "Максимум 5 скриншотов", Toast.LENGTH_SHORT).show()
            } else {
                pickImage.launch("image/*")
            }
        }

        binding.btnSend.setOnClickListener { submit() }
        binding.btnCancel.setOnClickListener {
            findNavController().popBackStack()
        }
    }

    private fun updateAttachmentCount() {
        binding.tvAttachCount.text = if (attachments.isEmpty()) ""
        else "Прикреплено: ${attachments.size}/5"
    }

    private fun submit() {
        val ctx = requireContext()
        // Null text becomes an empty string, and trimming makes a whitespace-only message fail the
        // check below.
        val message = binding.etMessage.text?.toString()?.trim() ?: ""
        val phone   = binding.etPhone.text?.toString()?.trim() ?: ""

        if (message.isEmpty()) {
            binding.etMessage.error = "Опишите вашу ситуацию"
            return
        }

        // The button is disabled to block double submission. Only the error branches re-enable it,
        // because success leaves the screen.
        binding.btnSend.isEnabled = false
        binding.btnSend.text = "Отправляем…"

        // The lambda reads the attachments list when the call runs, and toList passes the request
        // a separate list from the one later picks keep changing.
        lifecycleScope.launch {
            val result = safeApiCall {
                ApiClient.get(ctx).createSupportTicket(
                    CreateTicketRequest(
                        body        = message,
                        contactMethod = "phone",
                        contactValue = phone,
                        attachments = attachments.toList()
                    )
                )
            }
            // The request can finish after the user has left the screen. Returning here skips the
            // toasts and navigation that would need a live fragment and view.
            if (!isAdded || _binding == null) return@launch
            when (result) {
                is ApiResult.Success -> {
                    Toast.makeText(ctx,
                        "Обращение №${result.data.ticket.ticketNumber} создано",
                        Toast.LENGTH_LONG).show()
                    findNavController().popBackStack()
                }
                is ApiResult.Error -> {
                    binding.btnSend.isEnabled = true
                    binding.btnSend.text = "Отправить"
                    Toast.makeText(ctx, "Ошибка: ${result.message}", Toast.LENGTH_LONG).show()
                }
                is ApiResult.NoNetwork -> {
                    binding.btnSend.isEnabled = true
                    binding.btnSend.text = "Отправить"
                    Toast.makeText(ctx, "Нет соединения с интернетом", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * The fragment can outlive its view, so the binding is cleared to stop holding destroyed
     * views.
     */
    override fun onDestroyView() { super.onDestroyView(); _binding = null }
}
