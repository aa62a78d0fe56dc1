/*
 * Acts as the app-wide service locator: the API client, Room database and each repository are
 * built lazily on first access and then reused, and several repositories share the same database
 * and DAOs. onCreate publishes the static instance, applies the saved theme, registers
 * notification channels, and starts a background job on applicationScope. That job loads the
 * built-in vehicle catalog, signals readiness through a deferred, and only then tries a network
 * refresh. Code that reads the catalog should suspend on awaitVehicleCatalogReady first.
 */
package com.garrofen

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import androidx.appcompat.app.AppCompatDelegate
import androidx.work.Configuration
import com.garrofen.data.api.ApiClient
import com.garrofen.data.api.ApiService
import com.garrofen.data.db.AppDatabase
import com.garrofen.data.repository.AnalyticsRepository
import com.garrofen.data.repository.ClientRepository
import com.garrofen.data.repository.ClientVehicleRepository
import com.garrofen.data.repository.DamagePhotoRepository
import com.garrofen.data.repository.FinanceDocumentsRepository
import com.garrofen.data.repository.MatrixPriceRepository
import com.garrofen.data.repository.MatrixRepository
import com.garrofen.data.repository.RepairRequestRepository
import com.garrofen.data.repository.RequestHistoryRepository
import com.garrofen.data.repository.RequestWorkRepository
import com.garrofen.data.repository.VehicleCatalogRepository
import com.garrofen.data.repository.WorkScheduleRepository
import com.garrofen.data.repository.WorkloadPlanningRepository
import com.garrofen.data.repository.WorkloadSettingsRepository
import com.garrofen.data.repository.WorkspaceMessageTemplateRepository
import com.garrofen.util.AppPreferences
import com.garrofen.util.SyncMigrationHelper
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class PDRApplication : Application(), Configuration.Provider {

    /**
     * A new default Configuration is built on every read of this property.
     */
    override val workManagerConfiguration get() = Configuration.Builder().build()

    /**
     * SupervisorJob keeps a failing child coroutine from cancelling the scope or its siblings;
     * nothing here ever cancels the scope.
     */
    val applicationScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    val apiService: ApiService by lazy { ApiClient.get(this) }

    val database: AppDatabase by lazy { AppDatabase.getInstance(this) }

    val clientRepository by lazy { ClientRepository(database.clientDao()) }

    val clientVehicleRepository by lazy { ClientVehicleRepository(database) }

    val vehicleCatalogRepository by lazy {
        VehicleCatalogRepository(database, this)
    }

    val requestRepository by lazy {
        RepairRequestRepository(database.repairRequestDao(), database.requestCompletionDao(), database.clientVehicleDao())
    }

    /**
     * This is a plain getter rather than a lazy property, so each read calls repairRequestDao()
     * again, and the first read also opens the database.
     */
    val requestDao get() = database.repairRequestDao()

    val matrixRepository by lazy { MatrixRepository(database.matrixItemDao()) }

    val matrixPriceRepository by lazy { MatrixPriceRepository(database.matrixPriceDao()) }

    /**
     * Returns the SyncMigrationHelper object itself, not a new instance.
     */
    val migrationManager get() = SyncMigrationHelper

    /**
     * It is completed exactly once, in onCreate, whether the seed load succeeded or not. Callers
     * that await it before then stay suspended.
     */
    private val vehicleCatalogReady = CompletableDeferred<Unit>()

    /** Ждёт окончания загрузки встроенного каталога автомобилей (onCreate). */
    suspend fun awaitVehicleCatalogReady() = vehicleCatalogReady.await()

    val photoRepository by lazy { DamagePhotoRepository(database.damagePhotoDao()) }

    val requestWorkRepository by lazy {
        RequestWorkRepository(
            database.requestWorkItemDao(),
            database.repairRequestDao()
        )
    }

    val historyRepository by lazy { RequestHistoryRepository(database.requestHistoryDao()) }

    val workScheduleRepository by lazy { WorkScheduleRepository(database.workScheduleDao()) }

    val workloadSettingsRepository by lazy {
        WorkloadSettingsRepository(database.workloadSettingsDao())
    }

    /**
     * The first access also initializes workloadSettingsRepository, because that instance is
     * passed in here.
     */
    val workloadPlanningRepository by lazy {
        WorkloadPlanningRepository(
            database.repairRequestDao(),
            workloadSettingsRepository
        )
    }

    val analyticsRepository by lazy { AnalyticsRepository(database.analyticsDao(), this) }

    val preferences by lazy { AppPreferences(this) }

    val messageTemplateRepository by lazy {
        // The first access forces both apiService and preferences to be created.
        WorkspaceMessageTemplateRepository(apiService, preferences, this)
    }

    val financeDocumentsRepository by lazy {
        FinanceDocumentsRepository(database, this)
    }

    override fun onCreate() {
        super.onCreate()
        // Assigned first so later code can read it; reading the lateinit property before onCreate
        // throws UninitializedPropertyAccessException.
        instance = this
        // Reading the theme here creates the lazy preferences object, and the night mode is set
        // before any activity starts.
        applyTheme(preferences.getAppTheme())
        createNotificationChannels()
        // The readiness signal is completed between seeding and refreshing, so awaiting code never
        // waits on the network. Because runCatching swallows seed failures, readiness can be
        // signalled even when the catalog is empty.
        applicationScope.launch {
            runCatching { vehicleCatalogRepository.ensureSeedLoaded() }
            vehicleCatalogReady.complete(Unit)
            runCatching { vehicleCatalogRepository.refreshIfNeeded(apiService) }
        }
    }

    fun applyTheme(theme: String) {
        // For example, "dark" maps to MODE_NIGHT_YES, and any unrecognised string, such as "auto",
        // follows the system setting.
        val mode = when (theme) {
            "light" -> AppCompatDelegate.MODE_NIGHT_NO
            "dark" -> AppCompatDelegate.MODE_NIGHT_YES
            else -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
        }
        AppCompatDelegate.setDefaultNightMode(mode)
    }

    private fun createNotificationChannels() {
        // If the manager is unavailable, no channels are created and no error is raised.
        val mgr = getSystemService(NotificationManager::class.java) ?: return
        val reminders = NotificationChannel(
            CHANNEL_REMINDERS,
            "Напоминания о ремонте",
            NotificationManager.IMPORTANCE_HIGH
        ).apply {
            description = "Уведомления о предстоящих записях на ремонт"
            enableVibration(true)
        }
        // Calling this again with an existing ID updates the name and description but leaves the
        // importance as it was.
        mgr.createNotificationChannel(reminders)

        val updates = NotificationChannel(
            CHANNEL_APP_UPDATES,
            "Обновления приложения",
            NotificationManager.IMPORTANCE_DEFAULT
        ).apply {
            description = "Уведомление о том, что новая версия скачана и готова к установке"
        }
        mgr.createNotificationChannel(updates)
    }

    companion object {
        /**
         * Code that posts notifications must use these same ID strings.
         */
        const val CHANNEL_REMINDERS = "pdr_reminders"
        const val CHANNEL_APP_UPDATES = "pdr_app_updates"

        lateinit var instance: PDRApplication
            private set
    }
}
