/*
 * Flattens notifications into one row list where each section header string is followed by its
 * notifications, then shows those rows with two view types. `submitNotifications` rebuilds the
 * rows and refreshes the whole list. `onCreateViewHolder` stores the inflated binding in the item
 * view's tag, and `onBindViewHolder` picks what to fill by that binding's type.
 */
package com.garrofen.ui.notifications

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.garrofen.data.entity.UserNotification
import com.garrofen.databinding.ItemNotificationSectionBinding
import com.garrofen.databinding.ItemUserNotificationBinding
import com.garrofen.util.DisplayDateFormatter
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.ZoneId

/** Уведомления по разделам «Сегодня» / «Вчера» / «Ранее»; непрочитанные — жирным. */
class UserNotificationAdapter(
    private val onClick: (UserNotification) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * String entries are section headers and `UserNotification` entries are items; view types and
     * casts rely on this.
     */
    private var rows: List<Any> = emptyList()

    fun submitNotifications(list: List<UserNotification>) {
        val today = LocalDate.now()
        // `groupBy` keeps the order in which keys first appear, so sections follow the input
        // order. A `createdAt` that cannot be parsed gives null and lands in "Ранее".
        rows = list.groupBy { n ->
            when (localDateTime(n.createdAt)?.toLocalDate()) {
                today -> "Сегодня"
                today.minusDays(1) -> "Вчера"
                else -> "Ранее"
            }
        }.flatMap { (section, items) -> listOf<Any>(section) + items }
        notifyDataSetChanged()
    }

    /**
     * Returns null for header rows and out-of-range positions.
     */
    fun notificationAt(position: Int): UserNotification? = rows.getOrNull(position) as? UserNotification

    override fun getItemViewType(position: Int) = if (rows[position] is String) 0 else 1

    override fun getItemCount() = rows.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = if (viewType == 0) ItemNotificationSectionBinding.inflate(inflater, parent, false)
        else ItemUserNotificationBinding.inflate(inflater, parent, false)
        // The binding travels in the tag, so no custom holder class is needed.
        return object : RecyclerView.ViewHolder(binding.root) {}.also { it.itemView.tag = binding }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val b = holder.itemView.tag) {
            is ItemNotificationSectionBinding -> b.tvNotificationSection.text = rows[position] as String
            is ItemUserNotificationBinding -> {
                val n = rows[position] as UserNotification
                b.tvNotificationTitle.text = n.title
                b.tvNotificationTitle.setTypeface(null, if (n.isRead) Typeface.NORMAL else Typeface.BOLD)
                b.tvNotificationBody.text = n.body
                b.tvNotificationTime.text = DisplayDateFormatter.dateTime(n.createdAt)
                b.root.setOnClickListener { onClick(n) }
            }
        }
    }

    /**
     * Converts to the device zone before taking the date, so it matches `LocalDate.now()`.
     */
    private fun localDateTime(raw: String) = runCatching {
        OffsetDateTime.parse(raw).atZoneSameInstant(ZoneId.systemDefault()).toLocalDateTime()
    }.getOrNull()
}
