/*
 * Shows a two-tab analytics screen and, for users who are not employees, a dropdown that limits
 * the analytics to the whole workshop, the current user or one team member. The user's role
 * decides the filter when the view is created. Employees are fixed to their own phone and the
 * dropdown is hidden. Everyone else gets options built from the session's team list, which is
 * refreshed from the server when server mode and team access allow it. The selected option's
 * phone, or null, goes to the view model's setAssignedToFilter. The binding is only valid between
 * onCreateView and onDestroyView.
 */
package com.garrofen.ui.analytics

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.google.android.material.tabs.TabLayoutMediator
import com.garrofen.PDRApplication
import com.garrofen.data.api.ApiClient
import com.garrofen.data.api.ApiResult
import com.garrofen.data.api.safeApiCall
import com.garrofen.databinding.FragmentAnalyticsBinding
import com.garrofen.util.UserSession
import com.garrofen.util.ViewModelFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale
import kotlin.math.abs

class AnalyticsPagerFragment : Fragment() {

    /**
     * A null phone means no assignee filter, which is the whole workshop.
     */
    private data class FilterOption(val label: String, val phone: String?)

    private var _binding: FragmentAnalyticsBinding? = null
    /**
     * Throws if used before onCreateView or after onDestroyView.
     */
    private val binding get() = _binding!!

    /**
     * The view model is scoped to the host activity, so other fragments in that activity asking
     * the same way get the same instance.
     */
    private val viewModel: AnalyticsViewModel by activityViewModels {
        ViewModelFactory {
            val app = requireActivity().application as PDRApplication
            AnalyticsViewModel(
                app.analyticsRepository,
                app.requestRepository,
                app.clientRepository,
                app
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentAnalyticsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val ctx = requireContext()
        when (UserSession.getRole(ctx)) {
            UserSession.Role.EMPLOYEE -> {
                binding.layoutEmployeeFilter.visibility = View.GONE
                // Employees only ever see their own data and cannot change the filter.
                viewModel.setAssignedToFilter(UserSession.getPhone(ctx))
            }
            else -> {
                binding.layoutEmployeeFilter.visibility = View.VISIBLE
                setupEmployeeFilter()
            }
        }

        setupViewPager()
        setupSwipeRefresh()
    }

    private fun setupSwipeRefresh() {
        binding.swipeRefresh.setOnRefreshListener {
            // The callback uses the nullable binding because the sync may finish after the view
            // has been destroyed.
            viewModel.syncData { _binding?.swipeRefresh?.isRefreshing = false }
        }
    }

    private fun setupEmployeeFilter() {
        val ctx = requireContext()
        renderEmployeeFilter()

        // В серверном режиме при наличии доступа к команде — подтянуть актуальный состав
        // (с долями) и перерисовать список выбора.
        if (UserSession.isServerMode(ctx) && UserSession.hasTeamAccess(ctx)) {
            // The view lifecycle scope cancels this request when the view is destroyed.
            viewLifecycleOwner.lifecycleScope.launch {
                val result = safeApiCall { ApiClient.get(ctx).getTeam() }
                if (result is ApiResult.Success) {
                    // The stored team is cleared first so it matches the server list without
                    // duplicates, and inactive members are dropped.
                    UserSession.clearTeamMembers(ctx)
                    result.data.members.filter { it.isActive }.forEach { member ->
                        UserSession.addTeamMember(
                            ctx,
                            member.phone,
                            member.fullName,
                            member.revenuePercent
                        )
                    }
                    withContext(Dispatchers.Main) {
                        // Skips the redraw if the fragment was detached while the request was
                        // running.
                        if (isAdded) renderEmployeeFilter()
                    }
                }
            }
        }
    }

    private fun renderEmployeeFilter() {
        val ctx = context ?: return
        val options = mutableListOf<FilterOption>()
        options += FilterOption("Вся мастерская", null)

        val myName = UserSession.getName(ctx)
        val myPhone = UserSession.getPhone(ctx)
        val myLabel = if (myName.isNotBlank()) "Я — $myName" else "Я ($myPhone)"
        options += FilterOption(myLabel, myPhone)

        // Each member's label shows the name, or the phone when the name is blank, followed by the
        // revenue share. For example, a member with a blank name and 12.5 shows as "phone ·
        // 12.5%".
        UserSession.getTeamMembers(ctx).forEach { member ->
            val displayName = if (member.fullName.isNotBlank()) member.fullName else member.phone
            options += FilterOption("$displayName · ${formatPercent(member.revenuePercent)}%", member.phone)
        }

        val labels = options.map { it.label }
        val adapter = ArrayAdapter(ctx, android.R.layout.simple_list_item_1, labels)
        binding.actvEmployeeFilter.setAdapter(adapter)

        val currentPhone = viewModel.assignedToFilter.value
        // If no option matches the current filter, the label falls back to index 0, the whole
        // workshop.
        val currentIndex = options.indexOfFirst { it.phone == currentPhone }.takeIf { it >= 0 } ?: 0
        // Passing false keeps setText from filtering the dropdown, so every option stays visible.
        binding.actvEmployeeFilter.setText(labels.getOrElse(currentIndex) { labels.firstOrNull().orEmpty() }, false)

        binding.actvEmployeeFilter.setOnItemClickListener { _, _, position, _ ->
            val option = options.getOrNull(position) ?: return@setOnItemClickListener
            viewModel.setAssignedToFilter(option.phone)
        }

        // Фильтр ещё не задан или его нет среди вариантов — явно выставляем "вся мастерская".
        if (currentPhone == null || options.none { it.phone == currentPhone }) {
            viewModel.setAssignedToFilter(null)
        }
    }

    private fun formatPercent(value: Double): String {
        val normalized = value.coerceIn(0.0, 100.0)
        // Whole values print without decimals, so 50.0 becomes "50" and 150 is clamped to "100".
        // Other values keep up to two decimals with trailing zeros removed, so 12.5 becomes
        // "12.50" and then "12.5". Locale.US makes the separator a dot, which is what trimEnd('.')
        // expects.
        return if (abs(normalized - normalized.toLong()) < 0.0001) {
            normalized.toLong().toString()
        } else {
            String.format(Locale.US, "%.2f", normalized).trimEnd('0').trimEnd('.')
        }
    }

    private fun setupViewPager() {
        val adapter = object : FragmentStateAdapter(this) {
            // Position 0 is the statistics page, and every other position is the calendar.
            override fun getItemCount() = 2
            override fun createFragment(position: Int): Fragment = when (position) {
                0 -> AnalyticsStatsFragment()
                else -> AnalyticsCalendarFragment()
            }
        }

        binding.viewPager.adapter = adapter

        TabLayoutMediator(binding.tabLayout, binding.viewPager) { tab, position ->
            tab.text = when (position) {
                0 -> "Статистика"
                else -> "Календарь"
            }
        }.attach()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view binding so the fragment does not hold on to a destroyed view
        // hierarchy.
        _binding = null
    }
}
