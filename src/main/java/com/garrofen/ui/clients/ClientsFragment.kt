/*
 * Lists clients from ClientsViewModel, filtered by search text, and opens a client's profile when
 * one is tapped. The view model is built lazily from repositories on the application object.
 * onViewCreated wires the adapter, the LiveData observer, search, pull-to-refresh and the add
 * button. Adding a client goes through a shared dialog and then addClient, whose result either
 * opens the new client, offers the existing client with the same phone number, or shows an error.
 */
package com.garrofen.ui.clients

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.garrofen.PDRApplication
import com.garrofen.databinding.FragmentClientsBinding
import com.garrofen.ui.common.showNewClientDialog
import com.garrofen.util.AccessManager
import com.garrofen.util.ViewModelFactory

class ClientsFragment : Fragment() {

    private var _binding: FragmentClientsBinding? = null
    /**
     * Throws outside the onCreateView–onDestroyView window; callbacks that can finish later read
     * _binding instead.
     */
    private val binding get() = _binding!!

    /**
     * The factory runs on first access and needs an attached activity whose application is
     * PDRApplication.
     */
    private val viewModel: ClientsViewModel by viewModels {
        val app = requireActivity().application as PDRApplication
        ViewModelFactory { ClientsViewModel(app.clientRepository, app.requestRepository, app.clientVehicleRepository, app) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentClientsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Starts empty; the observer below supplies every list, including the first one.
        val adapter = ClientsAdapter(emptyList()) { openProfile(it.clientId) }
        binding.rvClients.layoutManager = LinearLayoutManager(requireContext())
        binding.rvClients.adapter = adapter
        // Bound to the view lifecycle, so emissions stop reaching the adapter once the view is
        // destroyed; the empty-state text is toggled on every emission.
        viewModel.clients.observe(viewLifecycleOwner) { list ->
            adapter.updateData(list)
            binding.tvEmpty.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
        }
        binding.searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Submit is handled the same as typing; a cleared field sends "" because null becomes
            // empty.
            override fun onQueryTextSubmit(query: String?): Boolean = onQueryTextChange(query)
            override fun onQueryTextChange(newText: String?): Boolean {
                viewModel.setSearchQuery(newText.orEmpty())
                return true
            }
        })
        binding.swipeRefresh.setOnRefreshListener {
            // The sync callback can run after the view is gone, so the spinner is stopped through
            // a null-safe _binding.
            viewModel.syncData { _binding?.swipeRefresh?.isRefreshing = false }
        }
        binding.fabAddClient.setOnClickListener { showAddClientDialog() }
    }

    private fun openProfile(clientId: Long) {
        findNavController().navigate(ClientsFragmentDirections.actionClientsToClientProfile(clientId))
    }

    private fun showAddClientDialog() {
        // In read-only mode the dialog never opens; the user only sees the access message.
        if (AccessManager.isExpiredAdminReadOnly(requireContext())) {
            Toast.makeText(requireContext(), AccessManager.readOnlyMessage(), Toast.LENGTH_LONG).show()
            return
        }
        // The input dialog stays open until creation succeeds or the user chooses the existing
        // client, so input survives errors.
        showNewClientDialog((requireActivity().application as PDRApplication).vehicleCatalogRepository) { input, vehicle, dialog ->
            viewModel.addClient(input, vehicle) { result ->
                when (result) {
                    is AddClientResult.Success -> {
                        dialog.dismiss()
                        openProfile(result.clientId)
                    }
                    is AddClientResult.Duplicate -> MaterialAlertDialogBuilder(requireContext())
                        .setTitle("Клиент с таким телефоном уже есть")
                        .setMessage("${result.existingClient.displayName}, ${result.existingClient.phoneNumber}")
                        .setPositiveButton("Открыть клиента") { _, _ ->
                            dialog.dismiss()
                            openProfile(result.existingClient.clientId)
                        }
                        .setNegativeButton("Отмена", null)
                        .show()
                    is AddClientResult.Error ->
                        Toast.makeText(requireContext(), result.message, Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the binding so the fragment does not hold views after they are destroyed.
        _binding = null
    }
}
