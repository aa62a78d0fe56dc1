/*
 * Shows the current user's notification inbox in a bottom sheet and lets the user open,
 * swipe-delete or clear entries, with a link from an entry to its object in MainActivity.
 * onViewCreated sets up the list and starts the first refresh, the only one that asks
 * UserNotificationInbox to sync with the server. Every later change (clear, delete, mark read,
 * inbox-changed broadcast) runs an operation on UserNotificationInbox and then calls refresh
 * without sync. refresh reloads the list, hands it to the adapter and switches between the list
 * and the empty-state view. The broadcast receiver is registered only between onStart and onStop,
 * so changes made elsewhere update the list only while the sheet is started.
 */
package com.garrofen.ui.notifications

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.garrofen.MainActivity
import com.garrofen.R
import com.garrofen.data.entity.UserNotification
import com.garrofen.data.repository.UserNotificationInbox

import java.time.Instant
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter

import kotlinx.coroutines.launch

class NotificationCenterDialogFragment : BottomSheetDialogFragment() {

    private lateinit var recyclerView: RecyclerView
    private lateinit var emptyView: TextView
    private lateinit var clearButton: View
    private lateinit var adapter: UserNotificationAdapter
    /**
     * Tracks whether inboxChangedReceiver is registered, so onStart does not register it twice and
     * onStop unregisters it only when registered.
     */
    private var inboxReceiverRegistered = false

    private val inboxChangedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            // Drops broadcasts with any other action and any that arrive while the fragment is not
            // added; the reload only reads the local inbox.
            if (intent?.action != "com.garrofen.action.NOTIFICATION_INBOX_CHANGED" || !isAdded) return
            viewLifecycleOwner.lifecycleScope.launch { refresh(syncServer = false) }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.dialog_notification_center, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recyclerView = view.findViewById(R.id.rv_notifications)
        emptyView = view.findViewById(R.id.tv_notifications_empty)
        clearButton = view.findViewById(R.id.btn_clear_notifications)

        // Tapping a row calls openNotification with that row's notification.
        adapter = UserNotificationAdapter(::openNotification)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = adapter

        // Must run after adapter and recyclerView are assigned, because the swipe callback reads
        // both.
        attachSwipeDelete()

        clearButton.setOnClickListener {
            MaterialAlertDialogBuilder(requireContext())
                .setTitle("Очистить уведомления?")
                .setMessage("Будут удалены все уведомления только текущего пользователя.")
                .setPositiveButton("Очистить") { _, _ ->
                    viewLifecycleOwner.lifecycleScope.launch {
                        // clear finishes before refresh runs in the same coroutine, so the reload
                        // sees the emptied inbox.
                        UserNotificationInbox.clear(requireContext())
                        refresh(syncServer = false)
                    }
                }
                .setNegativeButton("Отмена", null)
                .show()
        }

        // The only server sync; every other refresh in this class passes false.
        viewLifecycleOwner.lifecycleScope.launch { refresh(syncServer = true) }
    }

    override fun onStart() {
        super.onStart()
        if (!inboxReceiverRegistered) {
            // RECEIVER_NOT_EXPORTED keeps other apps from delivering broadcasts to this receiver.
            ContextCompat.registerReceiver(
                requireContext(),
                inboxChangedReceiver,
                IntentFilter("com.garrofen.action.NOTIFICATION_INBOX_CHANGED"),
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
            inboxReceiverRegistered = true
        }

        // The sheet opens fully expanded, and with skipCollapsed a downward drag hides it instead
        // of stopping at the collapsed height.
        val bottomSheet = dialog as? BottomSheetDialog ?: return
        bottomSheet.behavior.state = BottomSheetBehavior.STATE_EXPANDED
        bottomSheet.behavior.skipCollapsed = true
    }

    override fun onStop() {
        if (inboxReceiverRegistered) {
            // runCatching swallows the exception unregisterReceiver throws for a receiver that is
            // not registered, and the flag is reset either way.
            runCatching { requireContext().unregisterReceiver(inboxChangedReceiver) }
            inboxReceiverRegistered = false
        }
        super.onStop()
    }

    private suspend fun refresh(syncServer: Boolean) {
        // isAdded is checked before and after the suspending load, because the fragment can be
        // detached while the inbox loads and requireContext would then throw.
        if (!isAdded) return
        val notifications = UserNotificationInbox.load(requireContext(), syncServer)
        if (!isAdded) return
        adapter.submitNotifications(notifications)
        val isEmpty = notifications.isEmpty()
        emptyView.isVisible = isEmpty
        recyclerView.isVisible = !isEmpty
        // Clearing is disabled when there is nothing to clear.
        clearButton.isEnabled = !isEmpty
    }

    private fun attachSwipeDelete() {
        val callback = object : ItemTouchHelper.SimpleCallback(
            /* dragDirs = */ 0,
            /* swipeDirs = */ ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
        ) {
            override fun getSwipeDirs(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder
            ): Int {
                // Rows for which the adapter returns no notification get no swipe directions, so
                // only real notifications can be swiped away.
                return if (adapter.notificationAt(viewHolder.bindingAdapterPosition) == null) {
                    0
                } else {
                    super.getSwipeDirs(recyclerView, viewHolder)
                }
            }

            // Drag directions are 0, so rows are never reordered.
            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean = false

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                // When the swiped row no longer maps to a notification, the list is reloaded from
                // the inbox instead of deleting anything.
                val notification = adapter.notificationAt(viewHolder.bindingAdapterPosition) ?: run {
                    viewLifecycleOwner.lifecycleScope.launch { refresh(syncServer = false) }
                    return
                }

                viewLifecycleOwner.lifecycleScope.launch {
                    // The adapter is not changed directly; the row disappears when refresh submits
                    // the list loaded after delete.
                    UserNotificationInbox.delete(requireContext(), notification)
                    refresh(syncServer = false)
                }
            }
        }

        ItemTouchHelper(callback).attachToRecyclerView(recyclerView)
    }

    private fun openNotification(notification: UserNotification) {
        // Marking as read runs in the background while showFullText opens the dialog at once,
        // without waiting for it.
        viewLifecycleOwner.lifecycleScope.launch {
            UserNotificationInbox.markRead(requireContext(), notification)
            refresh(syncServer = false)
        }

        showFullText(notification)
    }

    private fun showFullText(notification: UserNotification) {
        val messageView = TextView(requireContext()).apply {
            // Padding values are raw pixels, not dp.
            val horizontalPadding = 48
            setPadding(horizontalPadding, 8, horizontalPadding, 8)
            textSize = 16f
            setTextColor(resolveTextColor())
            linksClickable = true
            movementMethod = LinkMovementMethod.getInstance()
        }

        // Layout of the text: formatted time, blank line, body, then an optional object line.
        val text = SpannableStringBuilder()
            .append(formatFullTime(notification.createdAt))
            .append("\n\n")
            .append(notification.body)

        // Declared before the span so its onClick can dismiss the dialog that is assigned only
        // after the text is built.
        var detailDialog: AlertDialog? = null
        // The object link is added only when both type and label are non-blank; objectId and
        // localRequestId are passed on as they are.
        if (notification.objectType.isNotBlank() && notification.objectLabel.isNotBlank()) {
            text.append("\n\nОбъект: ")
            // The span covers exactly the label's characters: if the text is 40 chars long at this
            // point and the label has 8, the span is 40..48.
            val linkStart = text.length
            text.append(notification.objectLabel)
            val linkEnd = text.length

            text.setSpan(
                object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        // If the host is not MainActivity nothing is opened, but both the detail
                        // dialog and the sheet are still dismissed.
                        val activity = activity as? MainActivity
                        activity?.openNotificationObject(
                            notification.objectType,
                            notification.objectId,
                            notification.localRequestId
                        )
                        detailDialog?.dismiss()
                        // Allowing state loss lets the sheet close even if the host has already
                        // saved its state.
                        dismissAllowingStateLoss()
                    }
                },
                linkStart,
                linkEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        messageView.text = text

        detailDialog = MaterialAlertDialogBuilder(requireContext())
            .setTitle(notification.title)
            .setView(messageView)
            .setPositiveButton("Закрыть", null)
            .show()
    }

    /**
     * Returns the colorOnSurface value from the current theme, resolving references so data holds
     * the final color.
     */
    private fun resolveTextColor(): Int {
        val typedValue = TypedValue()
        requireContext().theme.resolveAttribute(
            com.google.android.material.R.attr.colorOnSurface,
            typedValue,
            true
        )
        return typedValue.data
    }

    /**
     * Tries ISO instant text ending in Z first, then text with an explicit offset, converting
     * either one to the device's time zone. Text that neither parser accepts is returned
     * unchanged, and blank text gives an empty string.
     */
    private fun formatFullTime(raw: String): String {
        if (raw.isBlank()) return ""

        val zoned = runCatching {
            Instant.parse(raw).atZone(ZoneId.systemDefault())
        }.getOrNull() ?: runCatching {
            OffsetDateTime.parse(raw).atZoneSameInstant(ZoneId.systemDefault())
        }.getOrNull() ?: return raw

        return zoned.format(DateTimeFormatter.ofPattern("dd.MM.yyyy, HH:mm"))
    }

    companion object {
        const val TAG = "user_notifications"
    }
}
