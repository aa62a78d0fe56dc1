package com.garrofen.ui.settings

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import com.garrofen.R
import com.garrofen.databinding.FragmentSettingsBinding
import com.garrofen.util.AccessManager
import com.garrofen.util.UserSession

class SettingsFragment : Fragment() {

    private var _binding: FragmentSettingsBinding? = null

    // Защита от рекурсии при программной установке текста
    private var isUpdatingTemplate = false

    private fun observeViewModel() {
        // Версия приложения
        binding.tvAppVersion.text = "4PDR v1.2 (VersionCode 24)"

        // Subscription state is read once here; the views do not change if it changes later while
        // the view is shown.
        val hasSubscription = AccessManager.hasActiveSubscription(requireContext())
        binding.btnOpenSchedule.visibility = if (hasSubscription) View.VISIBLE else View.GONE
        binding.tvExportTitle.visibility = if (hasSubscription) View.VISIBLE else View.GONE
        binding.btnExportClients.visibility = if (hasSubscription) View.VISIBLE else View.GONE
        binding.btnExportRequests.visibility = if (hasSubscription) View.VISIBLE else View.GONE

        binding.btnOpenSchedule.setOnClickListener {
            // If the host fragment is missing or is not a NavHostFragment, navController is null
            // and the click does nothing.
            val navController = requireActivity()
                .supportFragmentManager
                .findFragmentById(R.id.nav_host_fragment)
                ?.let { (it as? NavHostFragment)?.navController }
            navController?.navigate(R.id.workScheduleFragment)
        }

        viewModel.workerHour.observe(viewLifecycleOwner) { updateWorkerTimeLabel() }
        viewModel.workerMinute.observe(viewLifecycleOwner) { updateWorkerTimeLabel() }

        // Дни до ремонта
        viewModel.smsDaysBefore.observe(viewLifecycleOwner) { days ->
            binding.sliderSmsDays.value = days.toFloat()
            binding.tvSmsDaysLabel.text = "За $days ${dayWord(days)} до ремонта"
        }

        // Время отправки
        viewModel.smsSendHour.observe(viewLifecycleOwner) { updateSmsTimeLabel() }
        viewModel.smsSendMinute.observe(viewLifecycleOwner) { updateSmsTimeLabel() }

        // Шаблон — ГЛАВНЫЙ СЛУШАТЕЛЬ
        viewModel.smsTemplate.observe(viewLifecycleOwner) { template ->
            // Обновляем поле ТОЛЬКО если текст реально изменился извне
            val current = binding.etSmsTemplate.text.toString()
            // Comparing first keeps setText from resetting the cursor and text while the user
            // types. isUpdatingTemplate is true only during this setText, so a text listener can
            // tell this programmatic write from user input.
            if (current != template) {
                isUpdatingTemplate = true
                binding.etSmsTemplate.setText(template)
                isUpdatingTemplate = false
            }
            updateSmsPreview()
        }

        // Тема
        viewModel.theme.observe(viewLifecycleOwner) { theme ->
            val rbId = when (theme) {
                "light" -> binding.rbThemeLight.id
                "dark"  -> binding.rbThemeDark.id
                else    -> binding.rbThemeSystem.id
            }
            // Checking only on a difference avoids re-firing the group's checked-change handling
            // with the same id.
            if (binding.rgTheme.checkedRadioButtonId != rbId) {
                binding.rgTheme.check(rbId)
            }
        }
    }

    private fun updateWorkerTimeLabel() {
        // Returns until both hour and minute have values. Both observers call this, so a change to
        // either refreshes the label, e.g. 9 and 5 give "Время: 09:05".
        val h = viewModel.workerHour.value ?: return
        val m = viewModel.workerMinute.value ?: return
        binding.btnWorkerTime.text = String.format("Время: %02d:%02d", h, m)
    }

    private fun updateSmsTimeLabel() {
        val h = viewModel.smsSendHour.value ?: return
        val m = viewModel.smsSendMinute.value ?: return
        binding.btnSmsTime.text = String.format("Время: %02d:%02d", h, m)
    }

    /**
     * Russian plural choice: 1 and 21 give "день", 2 and 23 give "дня", and 5, 11 and 12 give
     * "дней".
     */
    private fun dayWord(n: Int): String = when {
        n % 10 == 1 && n % 100 != 11 -> "день"
        n % 10 in 2..4 && n % 100 !in 12..14 -> "дня"
        else -> "дней"
    }

    override fun onResume() {
        super.onResume()
        setupPaymentMode()
        // Перечитываем шаблон при возврате на экран
        viewModel.refreshSmsTemplate()
    }

    override fun onPause() {
        // Сохраняем шаблон при уходе с экрана
        viewModel.flushSmsTemplate()
        super.onPause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Binding is dropped with the view; the binding must not be used after this.
        _binding = null
    }

    private enum class BackupFileAction {
        PREVIEW,
        RESTORE
    }

    private fun applyEmployeeSettingsVisibility(root: View) {
        // Only the EMPLOYEE role loses these blocks; every other role keeps the full screen.
        if (UserSession.getRole(requireContext()) != UserSession.Role.EMPLOYEE) return

        fun hideId(idName: String) {
            // getIdentifier returns 0 for names absent from the resources, so the list may name
            // views this layout lacks; they are skipped.
            val id = resources.getIdentifier(idName, "id", requireContext().packageName)
            if (id != 0) root.findViewById<View>(id)?.visibility = View.GONE
        }

        listOf(
            "btn_requisites",
            "btn_workshop_requisites",
            "btn_act_requisites",
            "btn_company_requisites",

            "btn_workshop_profile",
            "btn_workshop_directions",
            "btn_workload_settings",
            "btn_damage_constructor_settings",

            "btn_workshop_details",
            "btn_requisites_for_acts",

            "btn_export_clients",
            "btn_export_requests",
            "btn_export_clients_excel",
            "btn_export_requests_excel",
            "card_export",
            "section_export",
            "layout_export",

            "btn_backup_data",
            "btn_backup_verify",
            "btn_backup_restore",
            "btn_backup_download",
            "btn_restore_data",
            "card_backup",
            "card_local_backup",
            "section_backup",
            "section_local_backup",
            "layout_backup",
            "layout_local_backup",

            "btn_auto_backup_run",
            "btn_auto_backup_refresh",
            "btn_auto_backup_history",
            "btn_backup_history_refresh",
            "card_server_backup",
            "card_server_backups",
            "section_server_backup",
            "section_server_backups",
            "layout_server_backup",
            "layout_server_backups",

            "section_data",
            "card_data",
            "layout_data",
            "ll_data",
            "tv_data_title"
        ).forEach(::hideId)

        val keywords = listOf(
            "export",
            "backup",
            "restore",
            "requisite",
            "requisites",
            "rekvizit",
            "rekvisit",
            "server_backup",
            "auto_backup"
        )

        fun walk(view: View) {
            val entry = try {
                if (view.id != View.NO_ID) resources.getResourceEntryName(view.id) else ""
            } catch (_: Exception) {
                ""
            }

            // Views without an id, or whose entry name cannot be resolved, get "" and never match.
            // Matching a substring means "requisite" already covers "requisites". Children are
            // still walked after a parent is hidden.
            if (keywords.any { entry.contains(it, ignoreCase = true) }) {
                view.visibility = View.GONE
            }

            if (view is ViewGroup) {
                for (i in 0 until view.childCount) {
                    walk(view.getChildAt(i))
                }
            }
        }

        walk(root)

        // Runs after the id-based passes to catch blocks whose ids match no keyword but whose
        // titles do.
        hideEmployeeSettingsBlocksByText(root)
    }

    private fun hideEmployeeSettingsBlocksByText(root: View) {
        val textsToHide = listOf(
            "Экспорт",
            "Локальная резервная копия",
            "Создание и скачивание копий",
            "Серверные резервные копии",
            "История восстановления"
        )

        fun resourceNameOf(view: View): String {
            return try {
                if (view.id != View.NO_ID) resources.getResourceEntryName(view.id) else ""
            } catch (_: Exception) {
                ""
            }
        }

        // Поднимается по родителям (не выше 12 уровней) до карточки или блока с подходящим id;
        // у корня или при отсутствии родителя возвращает последний пройденный вид
        fun findBlockContainer(start: View): View {
            var previous: View = start
            var current: View = start

            // Walks at most 12 ancestors. If no card or block is found by then, the last view
            // below the 12th step is hidden.
            repeat(12) {
                val parent = current.parent

                // Stops below root so root is never hidden. It returns the previous view, not
                // current, and on the first step that is the start view itself.
                if (parent !is View || parent == root) {
                    return previous
                }

                val className = current.javaClass.name
                val entryName = resourceNameOf(current)

                // The "CardView" match also covers MaterialCardView and any class whose name
                // contains it.
                val isMaterialCard = className.contains("MaterialCardView", ignoreCase = true) ||
                        className.contains("CardView", ignoreCase = true)

                val looksLikeBlock = entryName.contains("card", ignoreCase = true) ||
                        entryName.contains("section", ignoreCase = true) ||
                        entryName.contains("backup", ignoreCase = true) ||
                        entryName.contains("export", ignoreCase = true) ||
                        entryName.contains("restore", ignoreCase = true)

                if (isMaterialCard || looksLikeBlock) {
                    return current
                }

                previous = current
                current = parent
            }

            return previous
        }

        fun walk(view: View) {
            if (view is TextView) {
                // A null text becomes "". The check is a case-insensitive substring, so longer
                // titles containing a phrase also hide their block.
                val text = view.text?.toString()?.trim().orEmpty()

                if (textsToHide.any { forbiddenText ->
                        text.contains(forbiddenText, ignoreCase = true)
                    }
                ) {
                    val blockContainer = findBlockContainer(view)
                    blockContainer.visibility = View.GONE
                }
            }

            if (view is ViewGroup) {
                for (i in 0 until view.childCount) {
                    walk(view.getChildAt(i))
                }
            }
        }

        walk(root)
    }

    companion object
}
