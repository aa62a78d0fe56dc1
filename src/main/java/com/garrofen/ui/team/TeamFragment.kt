/*
 * Manages the workshop team from the owner's side. The member list and count come from
 * UserSession. The invite code first shows its stored value and is then replaced by the server's
 * value, and a switch writes the employee-visibility preference. Each member row opens a dialog
 * for revenue percent, password reset or revoking access; once the input is checked, the work runs
 * in a background coroutine through helper functions that receive the fragment or the application
 * context. setupTeamList redraws from UserSession and runs again after a revoke.
 */
package com.garrofen.ui.team

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.garrofen.PDRApplication
import com.garrofen.data.api.ApiClient
import com.garrofen.data.api.ApiResult
import com.garrofen.data.api.safeApiCall
import com.garrofen.databinding.FragmentTeamBinding
import com.garrofen.util.SmsHelper
import com.garrofen.util.UserSession
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Команда мастерской: сотрудники, места, invite-код, процент, пароль, отзыв доступа. */
class TeamFragment : Fragment() {

    private var _binding: FragmentTeamBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView.
     */
    private val binding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentTeamBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The application context is captured for the background jobs, which may outlive this
        // view.
        val ctx = requireContext().applicationContext
        val prefs = (requireActivity().application as PDRApplication).preferences
        binding.rvTeam.layoutManager = LinearLayoutManager(requireContext())
        setupTeamList()
        binding.tvTeamInviteCode.text = UserSession.getInviteCode(ctx)
        binding.btnTeamCopyCode.setOnClickListener { copy("Invite-код", binding.tvTeamInviteCode.text.toString()) }
        binding.switchEmployeeVisibility.isChecked = prefs.getEmployeeSeesOnlyOwn()
        binding.switchEmployeeVisibility.setOnCheckedChangeListener { _, on -> prefs.setEmployeeSeesOnlyOwn(on) }
        // Runs on the fragment's lifecycle, which outlives the view, so the server code is applied
        // only if the binding still exists and the code is not blank.
        lifecycleScope.launch {
            val invite = safeApiCall { ApiClient.get(ctx).getInviteCode() }
            val code = (invite as? ApiResult.Success)?.data?.inviteCode
            if (_binding != null && !code.isNullOrBlank()) binding.tvTeamInviteCode.text = code
        }
        // Member sync runs off the main thread and receives the fragment itself.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) { syncTeamMembers(ctx, this@TeamFragment) }
    }

    /**
     * Public so that code holding the fragment can redraw the list. It reads the members fresh on
     * every call: 3 members with a limit of 5 shows "Сотрудников: 3/5".
     */
    fun setupTeamList() {
        val ctx = requireContext()
        val members = UserSession.getTeamMembers(ctx)
        binding.rvTeam.adapter = TeamMemberAdapter(members, ::confirmRevoke, ::askNewPassword, ::askPercent)
        binding.tvTeamEmpty.isVisible = members.isEmpty()
        binding.tvTeamCount.text = "Сотрудников: ${members.size}/${UserSession.getMaxEmployees(ctx)}"
    }

    private fun askPercent(member: UserSession.TeamMember) {
        val input = EditText(requireContext()).apply {
            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            setText(formatPercent(member.revenuePercent))
        }
        val dialog = MaterialAlertDialogBuilder(requireContext()).setTitle("Процент от выручки: ${member.fullName}")
            .setView(input).setPositiveButton("Сохранить", null).setNegativeButton("Отмена", null).create()
        // The positive button's listener is replaced once the dialog is shown, so an invalid value
        // keeps the dialog open.
        dialog.setOnShowListener {
            dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).setOnClickListener {
                // A comma is accepted as the decimal point, so "12,5" becomes 12.5. The range is
                // inclusive: 0 and 100 pass, 100.5 fails.
                val percent = input.text.toString().trim().replace(',', '.').toDoubleOrNull()
                if (percent == null || percent !in 0.0..100.0) {
                    Toast.makeText(requireContext(), "Введите процент от 0 до 100", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                dialog.dismiss()
                val ctx = requireContext().applicationContext
                // The save runs on IO with the application context captured while the fragment is
                // still attached.
                lifecycleScope.launch(Dispatchers.IO) { saveRevenuePercentTask(ctx, member, percent) }
            }
        }
        dialog.show()
    }

    private fun askNewPassword(member: UserSession.TeamMember) {
        val input = EditText(requireContext()).apply { hint = "Новый пароль"; inputType = InputType.TYPE_CLASS_TEXT }
        val dialog = MaterialAlertDialogBuilder(requireContext()).setTitle("Новый пароль: ${member.fullName}")
            .setView(input).setPositiveButton("Сбросить", null).setNegativeButton("Отмена", null).create()
        dialog.setOnShowListener {
            dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).setOnClickListener {
                // The input is trimmed before the check, so a whitespace-only password is rejected
                // and surrounding spaces are dropped.
                val pwd = input.text.toString().trim()
                if (pwd.isBlank()) {
                    Toast.makeText(requireContext(), "Введите пароль", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                dialog.dismiss()
                val ctx = requireContext().applicationContext
                lifecycleScope.launch(Dispatchers.IO) { resetMemberPasswordFlow(ctx, member, this@TeamFragment, pwd) }
            }
        }
        dialog.show()
    }

    private fun confirmRevoke(member: UserSession.TeamMember) {
        MaterialAlertDialogBuilder(requireContext()).setTitle("Отозвать доступ?")
            .setMessage("${member.fullName} (${member.phone}) больше не сможет войти в мастерскую.")
            .setPositiveButton("Отозвать") { _, _ ->
                val ctx = requireContext().applicationContext
                // The member is removed locally and the list redrawn before the server call, so
                // the row disappears whatever that call returns.
                UserSession.removeTeamMember(ctx, member.phone)
                setupTeamList()
                lifecycleScope.launch(Dispatchers.IO) { revokeAccessTask(ctx, member) }
            }
            .setNegativeButton("Отмена", null).show()
    }

    /**
     * Public so that a password-reset flow holding the fragment can show the new password; the
     * same text is used for both SMS and the clipboard.
     */
    fun showPasswordDeliveryDialog(member: UserSession.TeamMember, newPassword: String) {
        val text = "Ваш новый пароль 4PDR: $newPassword"
        MaterialAlertDialogBuilder(requireContext()).setTitle("Пароль изменён")
            .setMessage("${member.fullName}: $newPassword")
            .setPositiveButton("Отправить по SMS") { _, _ -> SmsHelper.openSmsApp(requireContext(), member.phone, text) }
            .setNeutralButton("Скопировать") { _, _ -> copy("Пароль", text) }
            .setNegativeButton("Закрыть", null).show()
    }

    private fun copy(label: String, text: String) {
        // getSystemService can return null; in that case nothing is copied but the toast still
        // shows.
        val cm = requireContext().getSystemService(ClipboardManager::class.java)
        cm?.setPrimaryClip(ClipData.newPlainText(label, text))
        Toast.makeText(requireContext(), "Скопировано", Toast.LENGTH_SHORT).show()
    }

    override fun onDestroyView() { super.onDestroyView(); _binding = null }
}

/**
 * Shows the toast only while the fragment is attached, using the passed context.
 */
internal fun showMemberNotFound(fragment: TeamFragment, ctx: Context) {
    if (fragment.isAdded) Toast.makeText(ctx, "Сотрудник не найден на сервере", Toast.LENGTH_LONG).show()
}
