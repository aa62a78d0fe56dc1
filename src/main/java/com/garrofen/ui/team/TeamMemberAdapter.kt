/*
 * Shows team members in a RecyclerView and formats their percent values. The adapter binds each
 * member's name, phone, join date and percent to an item view, and passes taps to caller-supplied
 * callbacks for removal, password reset and percent editing. formatPercent produces the percent
 * label text.
 */
package com.garrofen.ui.team

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.garrofen.databinding.ItemTeamMemberBinding
import com.garrofen.util.UserSession
import java.util.Locale
import kotlin.math.abs

class TeamMemberAdapter(
    private val members: List<UserSession.TeamMember>,
    private val onRemove: (UserSession.TeamMember) -> Unit,
    private val onResetPassword: (UserSession.TeamMember) -> Unit,
    private val onEditPercent: (UserSession.TeamMember) -> Unit
) : RecyclerView.Adapter<TeamMemberAdapter.VH>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val binding = ItemTeamMemberBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return VH(binding)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.bind(members[position])
    }

    override fun getItemCount() = members.size

    inner class VH(private val binding: ItemTeamMemberBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(member: UserSession.TeamMember) {
            binding.tvMemberPhone.text = member.fullName.ifBlank { "Сотрудник" }
            binding.tvMemberRole.text =
                "${member.phone}\nСотрудник • в команде с ${formatDate(member.joinedAt)}"

            binding.btnMemberPercent.text = "${formatPercent(member.revenuePercent)}%"
            binding.btnMemberPercent.setOnClickListener { onEditPercent(member) }
            // Tapping anywhere on the row opens the same percent editor as the percent button.
            binding.root.setOnClickListener { onEditPercent(member) }

            binding.btnRemoveMember.setOnClickListener { onRemove(member) }
            binding.btnResetPassword.setOnClickListener { onResetPassword(member) }
        }

        // Converts "yyyy-MM-dd" to "dd.MM.yyyy"; returns the input unchanged if it cannot be split
        private fun formatDate(iso: String): String {
            return try {
                // Only the first three parts are used, so any text after the day stays attached to
                // the day.
                val parts = iso.split("-")
                "${parts[2]}.${parts[1]}.${parts[0]}"
            } catch (e: Throwable) { iso }
        }
    }
}

internal fun formatPercent(value: Double): String {
    // Out-of-range values are shown at the nearest bound, so 150 shows "100" and -3 shows "0".
    val clamped = value.coerceIn(0.0, 100.0)
    // Values within 0.0001 of a whole number print without decimals; otherwise 12.5 gives "12.50",
    // which is trimmed to "12.5".
    return if (abs(clamped - clamped.toLong()) < 0.0001) {
        clamped.toLong().toString()
    } else {
        String.format(Locale.US, "%.2f", clamped)
            .trimEnd('0')
            .trimEnd('.')
    }
}
