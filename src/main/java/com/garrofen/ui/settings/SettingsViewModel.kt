/*
 * Holds the settings screen state: each value is read from AppPreferences once at construction
 * into a LiveData, and the setters write the preference and then the LiveData so observers see the
 * stored value. The SMS template is the only value shared with a server. An admin's edit is stored
 * locally, marked pending, and pushed through the repository after a debounce. flushSmsTemplate
 * pushes it at once, and refreshSmsTemplate replaces the local value with the server's.
 */
package com.garrofen.ui.settings

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.garrofen.data.repository.WorkspaceMessageTemplateRepository
import com.garrofen.util.AppPreferences
import com.garrofen.util.UserSession

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SettingsViewModel(
    private val prefs: AppPreferences,
    private val messageTemplateRepository: WorkspaceMessageTemplateRepository,
    private val role: UserSession.Role,
) : ViewModel() {

    /**
     * At most one server save is queued at a time, because a new edit or a flush cancels the
     * previous job first.
     */
    private var templateSaveJob: Job? = null

    private val _workerDays    = MutableLiveData(prefs.getWorkerReminderDays())
    val workerDays:    LiveData<Set<Int>> = _workerDays

    private val _workerHour    = MutableLiveData(prefs.getWorkerReminderHour())
    val workerHour:    LiveData<Int> = _workerHour

    private val _workerMinute  = MutableLiveData(prefs.getWorkerReminderMinute())
    val workerMinute:  LiveData<Int> = _workerMinute

    private val _smsTemplate   = MutableLiveData(prefs.getSmsTemplate())
    val smsTemplate:   LiveData<String> = _smsTemplate

    private val _smsDaysBefore = MutableLiveData(prefs.getSmsDaysBefore())
    val smsDaysBefore: LiveData<Int> = _smsDaysBefore

    private val _smsSendHour   = MutableLiveData(prefs.getSmsSendHour())
    val smsSendHour:   LiveData<Int> = _smsSendHour

    private val _smsSendMinute = MutableLiveData(prefs.getSmsSendMinute())
    val smsSendMinute: LiveData<Int> = _smsSendMinute

    private val _theme = MutableLiveData(prefs.getAppTheme())
    val theme: LiveData<String> = _theme

    fun setWorkerDays(days: Set<Int>) {
        prefs.setWorkerReminderDays(days)
        _workerDays.value = days
    }

    fun setWorkerTime(hour: Int, minute: Int) {
        prefs.setWorkerReminderHour(hour)
        prefs.setWorkerReminderMinute(minute)
        _workerHour.value   = hour
        _workerMinute.value = minute
    }

    fun setSmsTemplate(text: String) {
        // Non-admin roles can't edit the template, so the call is ignored. This also makes
        // resetSmsTemplate do nothing for them.
        if (role != UserSession.Role.ADMIN) return
        prefs.setSmsTemplate(text)
        // The flag is set before the delayed save is launched, so flushSmsTemplate can still push
        // the text if that job is cancelled.
        prefs.smsTemplatePendingSync = true
        _smsTemplate.value = text
        templateSaveJob?.cancel()
        // Example: typing three characters 300 ms apart cancels two jobs, so only one save runs,
        // 800 ms after the last character.
        templateSaveJob = viewModelScope.launch {
            delay(TEMPLATE_SAVE_DEBOUNCE_MS)
            messageTemplateRepository.savePendingAdminTemplate(role)
        }
    }

    fun refreshSmsTemplate() {
        viewModelScope.launch {
            val fromServer = messageTemplateRepository.syncFromServer(role)
            // Assigning only on change keeps observers, such as a bound text field, from being
            // notified with an identical value.
            if (_smsTemplate.value != fromServer) {
                _smsTemplate.value = fromServer
            }
        }
    }

    fun flushSmsTemplate() {
        if (role != UserSession.Role.ADMIN) return
        // Without a pending edit there is nothing to push. With one, the debounce is skipped and
        // the save starts at once.
        if (prefs.smsTemplatePendingSync) {
            templateSaveJob?.cancel()
            templateSaveJob = viewModelScope.launch {
                messageTemplateRepository.savePendingAdminTemplate(role)
            }
        }
    }

    fun setSmsDaysBefore(days: Int) {
        prefs.setSmsDaysBefore(days)
        _smsDaysBefore.value = days
    }

    fun setSmsTime(hour: Int, minute: Int) {
        prefs.setSmsSendHour(hour)
        prefs.setSmsSendMinute(minute)
        _smsSendHour.value         = hour
        _smsSendMinute.value       = minute
    }

    /**
     * This goes through setSmsTemplate, so the default is saved and synced like a typed edit.
     */
    fun resetSmsTemplate() {
        setSmsTemplate(
            "Уважаемый {name}, напоминаем, что ремонт авто {car} " +
            "запланирован на {date} в {time}. Ждём Вас!"
        )
    }

    fun setTheme(theme: String) {
        prefs.setAppTheme(theme)
        _theme.value   = theme
    }

    /**
     * Fills the current template with fixed sample values, for display only.
     */
    fun buildSmsPreview(): String =
        prefs.buildSmsText("Иванов Алексей", "Toyota Camry", "2025-05-24", "10:00")

    companion object {
        /** Задержка перед записью шаблона на сервер (пока идёт ввод). */
        private const val TEMPLATE_SAVE_DEBOUNCE_MS = 800L
    }
}
