/*
 * Shows the user's support tickets in a list, with a button to open a new ticket and shortcuts to
 * reach support by phone or email. onCreateView inflates the binding, onViewCreated wires the
 * adapter and click handlers and starts the first load, and onResume loads again each time the
 * fragment resumes. loadTickets fetches on the view lifecycle scope and switches between a
 * progress bar, the list and a single text label that serves both as the empty state and as the
 * error message. The binding exists only between onCreateView and onDestroyView.
 */
package com.garrofen.ui.support

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.garrofen.R
import com.garrofen.data.api.ApiClient
import com.garrofen.data.api.ApiResult
import com.garrofen.data.api.safeApiCall
import com.garrofen.databinding.FragmentSupportBinding
import kotlinx.coroutines.launch

class SupportFragment : Fragment() {

    private var _binding: FragmentSupportBinding? = null
    /**
     * Throws a NullPointerException if read before onCreateView or after onDestroyView, so only
     * code running during the view's lifetime may use it.
     */
    private val binding get() = _binding!!

    /**
     * Holds the label's text from the layout, because the error branches overwrite that same
     * label; an empty success after an earlier error puts this text back instead of leaving the
     * old error message.
     */
    private var emptyLabelText: CharSequence? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = FragmentSupportBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val ctx = requireContext()
        // Captured here, before any load can change the label's text.
        emptyLabelText = binding.tvEmpty.text

        // Tapping a row opens the ticket thread, passing the ticket's id as the navigation
        // argument.
        val adapter = TicketAdapter { ticket ->
            findNavController().navigate(
                SupportFragmentDirections.actionSupportToThread(ticket.ticketId)
            )
        }
        binding.rvTickets.layoutManager = LinearLayoutManager(ctx)
        binding.rvTickets.adapter = adapter

        // Кнопка нового обращения
        binding.btnNewTicket.setOnClickListener {
            findNavController().navigate(R.id.newTicketFragment)
        }

        // Телефоны — открываем дозвон
        binding.tvContactPhone1.setOnClickListener { dialPhone("+70000000001") }
        binding.tvContactPhone2.setOnClickListener { dialPhone("+70000000002") }

        // Email — открываем почтовое приложение
        binding.tvContactEmail.setOnClickListener { sendEmail() }

        loadTickets(adapter)
    }

    override fun onResume() {
        super.onResume()
        (binding.rvTickets.adapter as? TicketAdapter)?.let { loadTickets(it) }
    }

    private fun loadTickets(adapter: TicketAdapter) {
        val ctx = requireContext()
        // Only the progress bar is visible while the request runs; the result branch below then
        // shows either the list or the label.
        binding.progressBar.visibility = View.VISIBLE
        binding.rvTickets.visibility = View.GONE
        binding.tvEmpty.visibility = View.GONE

        viewLifecycleOwner.lifecycleScope.launch {
            val result = safeApiCall { ApiClient.get(ctx).getSupportTickets() }
            // Stops before touching the binding once the fragment is no longer attached to its
            // activity.
            if (!isAdded) return@launch
            binding.progressBar.visibility = View.GONE

            when (result) {
                is ApiResult.Success -> {
                    val tickets = result.data.tickets
                    // Submitted even when empty, so rows left from an earlier load are cleared.
                    adapter.submitList(tickets)
                    if (tickets.isEmpty()) {
                        binding.tvEmpty.text = emptyLabelText
                        binding.tvEmpty.visibility = View.VISIBLE
                    } else {
                        binding.rvTickets.visibility = View.VISIBLE
                    }
                }
                is ApiResult.Error -> {
                    // Errors and lost connection reuse the empty label and leave the list hidden.
                    binding.tvEmpty.visibility = View.VISIBLE
                    binding.tvEmpty.text = "Ошибка: ${result.message}"
                }
                is ApiResult.NoNetwork -> {
                    binding.tvEmpty.visibility = View.VISIBLE
                    binding.tvEmpty.text = "Нет соединения с интернетом"
                }
            }
        }
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in; it does not place the call.
     */
    private fun dialPhone(number: String) {
        try {
            val intent = Intent(Intent.ACTION_DIAL).apply {
                data = Uri.parse("tel:$number")
            }
            startActivity(intent)
        } catch (e: Exception) {
            // If no app can handle the intent, startActivity throws and the number is shown in a
            // toast so the user can still read it.
            Toast.makeText(requireContext(), number, Toast.LENGTH_LONG).show()
        }
    }

    private fun sendEmail() {
        try {
            // SENDTO with a mailto URI limits the choice to email apps and fills in the recipient
            // and subject.
            val intent = Intent(Intent.ACTION_SENDTO).apply {
                data = Uri.parse("mailto:support@helpdesk.example")
                putExtra(Intent.EXTRA_SUBJECT, "4PDR — обращение")
            }
            startActivity(intent)
        } catch (e: Exception) {
            // Same fallback: the address is shown in a toast when no mail app accepts the intent.
            Toast.makeText(requireContext(), "support@helpdesk.example", Toast.LENGTH_LONG).show()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the binding so the fragment does not keep the destroyed view hierarchy.
        _binding = null
    }
}
