/*
 * Hosts the app's navigation graph behind a shared toolbar and bottom bar, and hides both on the
 * screens listed in bareDestinations. On a fresh creation with a signed-in user it replaces the
 * start screen with home or workshop onboarding, then runs the app-open work: starting reminders,
 * a possible session upgrade, push token registration, a sync, and a version check that can
 * download a newer APK. Two receivers are tied to different lifecycle spans: the inbox receiver
 * runs from onCreate to onDestroy and refreshes the badge, and the token-expired receiver runs
 * from onStart to onStop and opens login. Launch and new intents go through handleIntent, which
 * removes each extra it acts on. Fragments call the public methods to sync the request tabs,
 * recheck the plan and open notification targets.
 */
package com.garrofen

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.setupWithNavController
import com.garrofen.data.api.ApiClient
import com.garrofen.data.api.AuthInterceptor
import com.garrofen.databinding.ActivityMainBinding
import com.garrofen.service.PdrMessagingService
import com.garrofen.ui.notifications.NotificationCenterDialogFragment
import com.garrofen.ui.subscription.savePlanFromServer
import com.garrofen.util.AppUpdateDownloadHelper
import com.garrofen.util.FcmHelper
import com.garrofen.util.MasterOnboardingPreferences
import com.garrofen.util.UserSession
import com.garrofen.worker.ReminderNotificationService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MainActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMainBinding
    private lateinit var navController: NavController
    /**
     * The cast throws ClassCastException if the application object is not a PDRApplication.
     */
    private val app get() = application as PDRApplication

    /** Set while LegacySessionUpgrader runs; it clears the flag itself. */
    var sessionUpgradeInProgress = false

    // Экраны без тулбара и нижней навигации
    private val bareDestinations = setOf(
        R.id.onboardingFragment, R.id.loginFragment, R.id.masterOnboardingWorkshopFragment,
        R.id.masterOnboardingPaymentFragment, R.id.cameraFragment, R.id.inMemoryPhotoViewerFragment,
        R.id.fullscreenPhotoFragment,
    )

    /**
     * Registered only while started, so a token-expired broadcast sent while stopped is missed;
     * onStart covers that case through requiresReauthentication.
     */
    private val authReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) = openLogin()
    }
    /**
     * Passes false, so a change in the inbox updates the badge without asking for a server sync.
     */
    private val inboxReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) = refreshBadge(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val navHost = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        navController = navHost.navController
        binding.bottomNavigation.setupWithNavController(navController)
        // Runs on every destination change, including the first one the graph shows.
        navController.addOnDestinationChangedListener { _, destination, _ ->
            val bare = destination.id in bareDestinations
            binding.toolbar.visibility = if (bare) View.GONE else View.VISIBLE
            binding.bottomNavigation.visibility = if (bare) View.GONE else View.VISIBLE
            // INVISIBLE keeps the tabs' space in the toolbar layout, while GONE above removes the
            // toolbar and bar entirely.
            binding.toolbarRequestsTabs.visibility =
                if (destination.id == R.id.requestsFragment) View.VISIBLE else View.INVISIBLE
            // Reaching home while resumed (as after sign-in); a start from the launcher refreshes in onResume
            if (destination.id == R.id.homeFragment && lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) &&
                UserSession.isLoggedIn(this)) refreshBadge(true)
        }
        binding.btnSettings.setOnClickListener { navController.navigate(R.id.settingsFragment) }
        binding.btnNotifications.setOnClickListener {
            NotificationCenterDialogFragment().show(supportFragmentManager, NotificationCenterDialogFragment.TAG)
        }
        // finishAffinity closes this activity and the activities below it in the task that share
        // its affinity.
        binding.btnExitApp.setOnClickListener { finishAffinity() }
        // RequestsFragment слушает выбор вкладки и сам вызывает updateRequestsToolbarTabs
        binding.toolbarTabRequests.setOnClickListener { supportFragmentManager.setFragmentResult(REQUESTS_TAB, bundleOf("drafts" to false)) }
        binding.toolbarTabDrafts.setOnClickListener { supportFragmentManager.setFragmentResult(REQUESTS_TAB, bundleOf("drafts" to true)) }
        // Not exported, so only broadcasts from this app's own package reach the receiver; it is
        // unregistered in onDestroy.
        ContextCompat.registerReceiver(this, inboxReceiver,
            IntentFilter(PdrMessagingService.ACTION_NOTIFICATION_INBOX_CHANGED), ContextCompat.RECEIVER_NOT_EXPORTED)

        // Only on a fresh creation, so a recreated activity keeps the back stack that the NavHost
        // restored and does not repeat onAppOpen.
        if (savedInstanceState == null && UserSession.isLoggedIn(this)) {
            val start = if (MasterOnboardingPreferences.isPendingForCurrentUser(this)) {
                R.id.masterOnboardingWorkshopFragment
            } else {
                R.id.homeFragment
            }
            // Popping up to nav_graph inclusive clears the whole back stack, so Back on the chosen
            // screen leaves the app rather than returning to the graph's start screen.
            navController.navigate(start, null, NavOptions.Builder().setPopUpTo(R.id.nav_graph, true).build())
            // Done now, so the start screen (which sends to login) is gone before its view is made
            navHost.childFragmentManager.executePendingTransactions()
            onAppOpen()
        }
        AppUpdateDownloadHelper.cleanupIfAlreadyInstalled(this)
        // The launch intent is handled here; intents delivered to the existing instance arrive
        // through onNewIntent.
        handleIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    override fun onStart() {
        super.onStart()
        // Paired with the unregister in onStop, so each start registers the receiver exactly once.
        ContextCompat.registerReceiver(this, authReceiver,
            IntentFilter(AuthInterceptor.ACTION_TOKEN_EXPIRED), ContextCompat.RECEIVER_NOT_EXPORTED)
        // Checked on every start, so a session that expired while the activity was stopped still
        // leads to login.
        if (UserSession.requiresReauthentication(this)) openLogin()
    }

    override fun onResume() {
        super.onResume()
        AppUpdateDownloadHelper.resumePendingInstallIfPossible(this)
        // A badge refresh with server sync on each resume while signed in.
        if (UserSession.isLoggedIn(this)) refreshBadge(true)
    }

    override fun onStop() {
        unregisterReceiver(authReceiver)
        super.onStop()
    }

    override fun onDestroy() {
        unregisterReceiver(inboxReceiver)
        super.onDestroy()
    }

    private fun onAppOpen() {
        // Computed on the main thread before the coroutine starts: a server-mode session that has
        // no refresh token.
        val needsUpgrade = UserSession.isServerMode(this) && UserSession.getRefreshToken(this).isNullOrBlank()
        ReminderNotificationService.start(this)
        // Steps in this IO coroutine run in order: the upgrade, then token registration, then
        // AppOpenSync.
        lifecycleScope.launch(Dispatchers.IO) {
            // The flag is set before the upgrader is called, so a second call to onAppOpen skips
            // the upgrade while the first one runs.
            if (needsUpgrade && !sessionUpgradeInProgress) {
                sessionUpgradeInProgress = true
                LegacySessionUpgrader(applicationContext, this@MainActivity)()
            }
            FcmHelper.registerPendingToken(applicationContext)
            AppOpenSync(app, this@MainActivity)()
        }
        // A separate coroutine on the lifecycle scope's default dispatcher, independent of the IO
        // one above.
        lifecycleScope.launch {
            // An exception, a non-2xx status or a null body ends the check with nothing done.
            val version = runCatching { AppVersionRequest(this@MainActivity)() }.getOrNull()
                ?.takeIf { it.isSuccessful }?.body() ?: return@launch
            // Takes the first positive code of the three; for 0, 57, 55 that is 57. If none is
            // positive the result is 0, which cannot exceed a positive build version code.
            val latest = listOf(version.latest_version_code, version.version_code, version.current_version_code)
                .firstOrNull { it > 0 } ?: 0
            // Without download_url or apk_url there is nothing to fetch, even when a newer version
            // exists.
            val url = version.download_url ?: version.apk_url ?: return@launch
            if (latest > BuildConfig.VERSION_CODE) {
                // The name falls back to version and then to empty, and the changelog falls back
                // to changelog and then to empty.
                AppUpdateDownloadHelper.downloadApkSilently(this@MainActivity, url, latest,
                    version.version_name ?: version.version.orEmpty(), version.changelog_text ?: version.changelog.orEmpty())
            }
        }
    }

    private fun handleIntent(intent: Intent?) {
        intent ?: return
        if (intent.getBooleanExtra("install_update_now", false)) {
            // The extra is removed so the same intent cannot trigger a second install, for example
            // when handleIntent runs again on it. This check comes before the sign-in check, so it
            // works while signed out.
            intent.removeExtra("install_update_now")
            AppUpdateDownloadHelper.installDownloadedApk(this)
        }
        if (!UserSession.isLoggedIn(this)) return
        // A missing extra reads as 0 and is skipped; a server id with no local row opens nothing.
        val serverId = intent.getLongExtra("open_request_id", 0L)
        if (serverId > 0) {
            intent.removeExtra("open_request_id")
            lifecycleScope.launch {
                app.requestRepository.getLocalIdByServerId(serverId)?.let { openRequest(it) }
            }
        }
        val postponeId = intent.getLongExtra("postpone_request_id", 0L)
        if (postponeId > 0) {
            intent.removeExtra("postpone_request_id")
            // Dismisses the notification whose id came in extra_notif_id, which defaults to 0.
            getSystemService(NotificationManager::class.java)?.cancel(intent.getIntExtra("extra_notif_id", 0))
            // Registers a destination listener built with the request id instead of navigating
            // here; each such intent adds one more listener.
            navController.addOnDestinationChangedListener(PostponeNavigationListener(postponeId))
        }
    }

    private fun openRequest(localId: Long) {
        navController.navigate(R.id.detailFragment, bundleOf("requestId" to localId))
    }

    private fun openLogin() {
        // Prevents a second login screen when the broadcast and onStart both ask for login.
        if (navController.currentDestination?.id == R.id.loginFragment) return
        // Clears the back stack so Back from login cannot return to signed-in screens.
        navController.navigate(R.id.loginFragment, null, NavOptions.Builder().setPopUpTo(R.id.nav_graph, true).build())
    }

    private fun refreshBadge(syncServer: Boolean) {
        lifecycleScope.launch {
            val count = UnreadNotificationCount(this@MainActivity, syncServer)()
            // Caps the text, so a count of 120 shows "99+"; a count of 0 hides the badge.
            binding.tvNotificationBadge.text = if (count > 99) "99+" else count.toString()
            binding.tvNotificationBadge.visibility = if (count > 0) View.VISIBLE else View.GONE
        }
    }

    fun checkPlanFromServer() {
        // Does nothing outside server mode.
        if (!UserSession.isServerMode(this)) return
        lifecycleScope.launch {
            // A failed call, a non-success status or a missing user saves nothing.
            savePlanFromServer(this@MainActivity, runCatching { MePlanRequest(ApiClient.get(this@MainActivity))() }.getOrNull()
                ?.takeIf { it.isSuccessful }?.body()?.user ?: return@launch)
        }
    }

    fun updateRequestsToolbarTabs(isDraftTab: Boolean) {
        binding.toolbarTabRequests.isSelected = !isDraftTab
        binding.toolbarTabDrafts.isSelected = isDraftTab
        // The selected tab is fully opaque and the other is dimmed to 0.6.
        binding.toolbarTabRequests.alpha = if (isDraftTab) 0.6f else 1f
        binding.toolbarTabDrafts.alpha = if (isDraftTab) 1f else 0.6f
    }

    fun openNotificationObject(objectType: String, objectId: String, localRequestId: Long?) {
        // Every object type other than "REQUEST" is ignored.
        if (objectType != "REQUEST") return
        lifecycleScope.launch {
            // Uses a positive local id first, otherwise treats objectId as a server id. With 0 and
            // "812", server id 812 is looked up; a non-numeric objectId or an unknown id opens
            // nothing.
            val localId = localRequestId?.takeIf { it > 0 }
                ?: objectId.toLongOrNull()?.let { app.requestRepository.getLocalIdByServerId(it) }
                ?: return@launch
            openRequest(localId)
        }
    }

    companion object {
        /**
         * The fragment-result key for toolbar tab clicks; its bundle carries the boolean "drafts".
         */
        const val REQUESTS_TAB = "requests_toolbar_tab"
    }
}
