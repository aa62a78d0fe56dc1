/*
 * Shows one support ticket's message thread and lets the user reply with up to five image
 * attachments, close an open ticket, or delete a closed one. onViewCreated wires the buttons and
 * calls loadThread, which fetches the ticket named by the navigation argument and hands it to
 * renderThread. renderThread stores currentTicket, which sendReply, confirmClose and confirmDelete
 * need before they can call the server. Picked images are read off the main thread, encoded as
 * data URLs and kept in a list that only a successful send clears. Each network callback checks
 * that the fragment is still added before reacting, and loadThread and sendReply also check that
 * the view binding still exists.
 */
package com.garrofen.ui.support

import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.garrofen.data.api.AddMessageRequest
import com.garrofen.data.api.ApiClient
import com.garrofen.data.api.ApiResult
import com.garrofen.data.api.CloseTicketRequest
import com.garrofen.data.api.SupportTicket
import com.garrofen.data.api.TicketDetailResponse
import com.garrofen.data.api.safeApiCall
import com.garrofen.databinding.FragmentTicketThreadBinding
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TicketThreadFragment : Fragment() {

    private var _binding: FragmentTicketThreadBinding? = null
    /**
     * Throws if read while _binding is null, between onDestroyView and the next onCreateView, so
     * callbacks that can outlive the view test _binding first.
     */
    private val binding get() = _binding!!

    private val args: TicketThreadFragmentArgs by navArgs()

    /**
     * Set only by renderThread. It stays null until the first successful load, and until then
     * send, close and delete silently do nothing.
     */
    private var currentTicket: SupportTicket? = null
    /**
     * Holds at most five entries in the order they were picked. The list is sent with each reply
     * and cleared only after a successful send.
     */
    private val attachments = mutableListOf<String>()  // base64 data URLs

    private val pickImage = registerForActivityResult(
        ActivityResultContracts.GetContent()
    ) { uri: Uri? ->
        uri ?: return@registerForActivityResult
        if (attachments.size >= 5) {
            Toast.makeText(requireContext(), "Максимум 5 скриншотов", Toast.LENGTH_SHORT).show()
            return@registerForActivityResult
        }
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                // A null stream means the image cannot be opened, and the pick is dropped without
                // any message.
                val stream = requireContext().contentResolver.openInputStream(uri) ?: return@launch
                // Reads the whole image into memory with no size limit, so the encoded string
                // grows with the file.
                val bytes = stream.use { it.readBytes() }
                // Falls back to image/jpeg when the resolver reports no type.
                val mime = requireContext().contentResolver.getType(uri) ?: "image/jpeg"
                // A PNG, for example, yields a string that starts with "data:image/png;base64,"
                // followed by the encoded bytes. NO_WRAP keeps it free of line breaks.
                val base64 = "data:$mime;base64," + Base64.encodeToString(bytes, Base64.NO_WRAP)
                // The list is changed only on the main thread, the same thread that reads it in
                // sendReply and updateAttachCount.
                withContext(Dispatchers.Main) {
                    if (isAdded && attachments.size < 5) {
                        attachments.add(base64)
                        // The view may have been destroyed while the file was being read, so the
                        // counter is updated only if the binding still exists.
                        if (_binding != null) updateAttachCount()
                    }
                }
            } catch (e: Exception) {
                // Any failure while opening, reading or encoding ends up here.
                withContext(Dispatchers.Main) {
                    Toast.makeText(requireContext(), "Ошибка прикрепления", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentTicketThreadBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.btnAttach.setOnClickListener {
            // Also checked here, so the picker does not open once five images are attached.
            if (attachments.size < 5) pickImage.launch("image/*")
            else Toast.makeText(requireContext(), "Макс. 5", Toast.LENGTH_SHORT).show()
        }
        binding.btnSend.setOnClickListener { sendReply() }
        binding.btnClose.setOnClickListener { confirmClose() }
        binding.btnDelete.setOnClickListener { confirmDelete() }

        // Runs each time the view is created, so returning to this screen fetches the thread
        // again.
        loadThread()
    }

    private fun loadThread() {
        val ctx = requireContext()
        binding.progressBar.visibility = View.VISIBLE
        lifecycleScope.launch {
            val result = safeApiCall { ApiClient.get(ctx).getSupportTicket(args.ticketId) }
            // The request can finish after the user has left the screen. Touching binding then
            // would throw.
            if (!isAdded || _binding == null) return@launch
            binding.progressBar.visibility = View.GONE
            when (result) {
                is ApiResult.Success -> renderThread(result.data)
                is ApiResult.Error -> Toast.makeText(ctx, "Ошибка: ${result.message}", Toast.LENGTH_SHORT).show()
                is ApiResult.NoNetwork -> Toast.makeText(ctx, "Нет сети", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun renderThread(data: TicketDetailResponse) {
        currentTicket = data.ticket
        val isClosed = data.ticket.status == "CLOSED"

        binding.tvTicketTitle.text = "Обращение №${data.ticket.ticketNumber}"
        // Any status other than the three known ones is shown as it came from the server.
        binding.tvTicketStatus.text = when (data.ticket.status) {
            "OPEN" -> "Открыто"
            "ANSWERED" -> "Есть ответ"
            "CLOSED" -> "Закрыто"
            else -> data.ticket.status
        }

        // Cleared first so that the reload after a reply rebuilds the list and does not append
        // duplicates.
        binding.llMessages.removeAllViews()
        val inflater = LayoutInflater.from(requireContext())
        data.messages.forEach { msg ->
            val layoutId = if (msg.senderType == "developer")
                com.garrofen.R.layout.item_message_dev
            else
                com.garrofen.R.layout.item_message_user
            val view = inflater.inflate(layoutId, binding.llMessages, false)
            view.findViewById<TextView>(com.garrofen.R.id.tv_message_body).text = msg.body
            view.findViewById<TextView>(com.garrofen.R.id.tv_message_time).text = formatTime(msg.createdAt)
            binding.llMessages.addView(view)
        }

        // Scroll to bottom
        binding.scrollView.post {
            binding.scrollView.fullScroll(View.FOCUS_DOWN)
        }

        // Reply panel
        binding.layoutReply.visibility = if (isClosed) View.GONE else View.VISIBLE
        // Open tickets show the reply panel and the close button. Closed tickets show only the
        // delete button, so deletion is offered only after closing.
        binding.btnClose.visibility = if (isClosed) View.GONE else View.VISIBLE
        binding.btnDelete.visibility = if (isClosed) View.VISIBLE else View.GONE
    }

    private fun sendReply() {
        val ctx = requireContext()
        // If the thread has not loaded yet, nothing is sent.
        val ticketId = currentTicket?.ticketId ?: return
        val body = binding.etReply.text?.toString()?.trim() ?: ""
        if (body.isEmpty()) { binding.etReply.error = "Введите текст"; return }
        binding.btnSend.isEnabled = false
        lifecycleScope.launch {
            val result = safeApiCall {
                // toList hands the request a copy of the attachments taken at this moment.
                ApiClient.get(ctx).addSupportMessage(ticketId, AddMessageRequest(body, attachments.toList()))
            }
            if (!isAdded || _binding == null) return@launch
            binding.btnSend.isEnabled = true
            when (result) {
                is ApiResult.Success -> {
                    binding.etReply.text?.clear()
                    attachments.clear()
                    updateAttachCount()
                    // Fetches the whole thread again instead of adding the new message locally.
                    loadThread()  // Reload to show new message
                }
                is ApiResult.Error -> Toast.makeText(ctx, "Ошибка: ${result.message}", Toast.LENGTH_SHORT).show()
                is ApiResult.NoNetwork -> Toast.makeText(ctx, "Нет сети", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun confirmClose() {
        val ctx = requireContext()
        val comment = binding.etReply.text?.toString()?.trim()
        MaterialAlertDialogBuilder(ctx)
            .setTitle("Закрыть обращение?")
            .setMessage("Обращение автоматически удалится через 10 дней после закрытия.")
            .setPositiveButton("Закрыть") { _, _ ->
                lifecycleScope.launch {
                    val ticket = currentTicket ?: return@launch
                    val r = safeApiCall {
                        ApiClient.get(ctx).closeSupportTicket(ticket.ticketId, CloseTicketRequest(comment?.ifEmpty { null }))
                    }
                    // Only isAdded is checked, because the result is shown with a toast and
                    // navigation, not with binding.
                    if (!isAdded) return@launch
                    when (r) {
                        is ApiResult.Success -> {
                            // Adds 10 days to the server's closedAt and formats the result as
                            // day.month.year. If closedAt does not parse, a fixed phrase is used
                            // instead.
                            val autoDeleteStr = try {
                                ZonedDateTime.parse(r.data.closedAt)
                                    .plusDays(10)
                                    .format(DateTimeFormatter.ofPattern("dd.MM.yyyy"))
                            } catch (e: Exception) { "через 10 дней" }
                            Toast.makeText(ctx, "Закрыто. Удалится $autoDeleteStr", Toast.LENGTH_LONG).show()
                            // Leaves the thread once the ticket is closed, so the closed state is
                            // never rendered here.
                            findNavController().popBackStack()
                        }
                        is ApiResult.Error -> Toast.makeText(ctx, "Ошибка: ${r.message}", Toast.LENGTH_SHORT).show()
                        is ApiResult.NoNetwork -> Toast.makeText(ctx, "Нет сети", Toast.LENGTH_SHORT).show()
                    }
                }
            }
            .setNegativeButton("Отмена", null)
            .show()
    }

    private fun confirmDelete() {
        val ctx = requireContext()
        MaterialAlertDialogBuilder(ctx)
            .setTitle("Удалить обращение?")
            .setMessage("Это действие нельзя отменить.")
            .setPositiveButton("Удалить") { _, _ ->
                lifecycleScope.launch {
                    val ticket = currentTicket ?: return@launch
                    // Uses the ticket loaded last. The dialog is reachable only once a closed
                    // ticket has been rendered.
                    val r = safeApiCall { ApiClient.get(ctx).deleteSupportTicket(ticket.ticketId) }
                    if (!isAdded) return@launch
                    when (r) {
                        is ApiResult.Success -> {
                            Toast.makeText(ctx, "Удалено", Toast.LENGTH_SHORT).show()
                            // Returns to the previous screen because the deleted ticket can no
                            // longer be loaded.
                            findNavController().popBackStack()
                        }
                        is ApiResult.Error -> Toast.makeText(ctx, "Ошибка: ${r.message}", Toast.LENGTH_SHORT).show()
                        is ApiResult.NoNetwork -> Toast.makeText(ctx, "Нет сети", Toast.LENGTH_SHORT).show()
                    }
                }
            }
            .setNegativeButton("Отмена", null)
            .show()
    }

    private fun updateAttachCount() {
        // Three attachments, for example, show "📎 3/5". With none, the label is empty.
        binding.tvAttachCount.text = if (attachments.isEmpty()) "" else "📎 ${attachments.size}/5"
    }

    private fun formatTime(iso: String): String {
        return try {
            // Month abbreviations come from the Russian locale. If parsing fails, the first 16
            // characters of the raw string are shown, which for an ISO-8601 timestamp keeps the
            // date, hours and minutes.
            ZonedDateTime.parse(iso).format(DateTimeFormatter.ofPattern("d MMM HH:mm", Locale("ru")))
        } catch (e: Exception) { iso.take(16) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding lets the view be freed. Pending callbacks then see null and skip
        // their UI updates.
        _binding = null
    }
}
