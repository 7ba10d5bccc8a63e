/*
 * Runs the in-app updater: it reads the update options from SharedPreferences into one UiState
 * flow, checks the feed on a background thread, and keeps the found release and its downloaded
 * file in fields. A check sets `release`; download and install both read it and share the
 * `downloaded` file, so a package is fetched once per release. Install writes the file into a
 * PackageInstaller session whose result comes back as a broadcast to `installStatus`. That
 * receiver is registered in `init` and unregistered in `onCleared`, so it lives exactly as long as
 * the view model.
 */
package com.sysalin.tv.updater

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.IntentSender
import android.content.pm.PackageInstaller
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.SystemClock
import android.provider.Settings
import androidx.core.content.ContextCompat
import androidx.core.content.IntentCompat
import androidx.core.content.pm.PackageInfoCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sysalin.tv.R
import com.sysalin.tv.core.di.normalizedBaseUrl
import com.sysalin.tv.core.network.ServiceEndpoints
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import okhttp3.Request

/** The update options, the banner and the dialogs of the in-app updater. */
data class UpdateUiState(
    val updateChannel: UpdateChannel = UpdateChannel.STABLE,
    val updateBannerEnabled: Boolean = true,
    val optimizeDuringInstallSupported: Boolean = false,
    val optimizeDuringInstall: Boolean = false,
    val autoInstallSupported: Boolean = false,
    val autoInstallEnabled: Boolean = false,
    val autoInstallNoticeEnabled: Boolean = true,
    val isChecking: Boolean = false,
    val showBanner: Boolean = false,
    val showUnknownSourcesDialog: Boolean = false,
    val feedbackMessage: String? = null,
)

/** A channel's latest release, as the update feed (`<updates>/<channel>`) gives it. */
@Serializable
data class UpdateRelease(val versionCode: Long, val versionName: String, val url: String)

/**
 * Activity-scoped state of the in-app updater. A check asks the update feed for the chosen
 * channel's latest release; one newer than the installed app shows the banner. Download fetches
 * its package; install hands it to the platform's package installer, after asking for the
 * unknown-sources permission where the app lacks it. The options are kept on the device.
 */
@HiltViewModel
class UpdateViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val okHttpClient: OkHttpClient,
) : ViewModel() {

    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /** The session-level install options of Android 12 (install scenario, no user action). */
    private val installOptionsSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S

    /**
     * The stored channel name must match an enum entry exactly; a missing or unknown name gives
     * STABLE. The install options read as false below Android 12 even if stored as true.
     */
    private val _uiState = MutableStateFlow(
        UpdateUiState(
            updateChannel = UpdateChannel.entries.firstOrNull { it.name == prefs.getString(KEY_CHANNEL, null) } ?: UpdateChannel.STABLE,
            updateBannerEnabled = prefs.getBoolean(KEY_BANNER, true),
            optimizeDuringInstallSupported = installOptionsSupported,
            optimizeDuringInstall = installOptionsSupported && prefs.getBoolean(KEY_OPTIMIZE, false),
            autoInstallSupported = installOptionsSupported,
            autoInstallEnabled = installOptionsSupported && prefs.getBoolean(KEY_AUTO_INSTALL, false),
            autoInstallNoticeEnabled = prefs.getBoolean(KEY_AUTO_INSTALL_NOTICE, true),
        ),
    )
    val uiState: StateFlow<UpdateUiState> = _uiState.asStateFlow()

    /** The newer release the last check found, and its package once downloaded. */
    private var release: UpdateRelease? = null
    private var downloaded: File? = null
    /**
     * Uptime of the last started check; 0 means none yet, which lets the first check through.
     */
    private var lastCheckAt = 0L

    /** The installer's answer for a committed session: a confirmation to show, or a failure. */
    private val installStatus = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A broadcast without a status counts as STATUS_FAILURE and shows the failure message.
            when (intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE)) {
                // The installer wants the user to confirm; its confirmation intent needs
                // FLAG_ACTIVITY_NEW_TASK because it is started from a non-activity context.
                PackageInstaller.STATUS_PENDING_USER_ACTION ->
                    IntentCompat.getParcelableExtra(intent, Intent.EXTRA_INTENT, Intent::class.java)
                        ?.let { context.startActivity(it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
                PackageInstaller.STATUS_SUCCESS -> Unit
                else -> showMessage(R.string.update_install_failed)
            }
        }
    }

    init {
        // Not exported, so only the PendingIntent from statusReceiver, which targets this package,
        // reaches it.
        ContextCompat.registerReceiver(context, installStatus, IntentFilter(ACTION_INSTALL_STATUS), ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    override fun onCleared() = context.unregisterReceiver(installStatus)

    fun setUpdateChannel(channel: UpdateChannel) {
        prefs.edit().putString(KEY_CHANNEL, channel.name).apply()
        _uiState.update { it.copy(updateChannel = channel) }
    }

    fun setUpdateBannerEnabled(enabled: Boolean) {
        prefs.edit().putBoolean(KEY_BANNER, enabled).apply()
        // Turning the banner off hides a shown banner; turning it on shows nothing until the next
        // check finds a release.
        _uiState.update { it.copy(updateBannerEnabled = enabled, showBanner = it.showBanner && enabled) }
    }

    fun setOptimizeDuringInstall(enabled: Boolean) {
        prefs.edit().putBoolean(KEY_OPTIMIZE, enabled).apply()
        // The preference is stored as given, but the state stays false where the install options
        // are unsupported.
        _uiState.update { it.copy(optimizeDuringInstall = enabled && it.optimizeDuringInstallSupported) }
    }

    fun setAutoInstallEnabled(enabled: Boolean) {
        prefs.edit().putBoolean(KEY_AUTO_INSTALL, enabled).apply()
        _uiState.update { it.copy(autoInstallEnabled = enabled && it.autoInstallSupported) }
    }

    fun setAutoInstallNoticeEnabled(enabled: Boolean) {
        prefs.edit().putBoolean(KEY_AUTO_INSTALL_NOTICE, enabled).apply()
        _uiState.update { it.copy(autoInstallNoticeEnabled = enabled) }
    }

    /**
     * [force] skips the wait between checks; [manual] is a check the user asked for, answered
     * with a message unless the banner shows what was found.
     */
    fun checkForUpdates(force: Boolean = false, manual: Boolean = false) {
        val now = SystemClock.elapsedRealtime()
        // The interval counts from when a check starts, successful or not. For example, a check 1
        // hour after the last one returns here unless [force], since 3,600,000 < CHECK_INTERVAL_MS
        // (21,600,000). A check already running always wins over force.
        if (_uiState.value.isChecking || (!force && lastCheckAt != 0L && now - lastCheckAt < CHECK_INTERVAL_MS)) return
        lastCheckAt = now
        _uiState.update { it.copy(isChecking = true) }
        viewModelScope.launch {
            val latest = runCatching { withContext(Dispatchers.IO) { fetchRelease(_uiState.value.updateChannel) } }
            // Only a strictly higher versionCode counts: an equal one gives null and hides the
            // banner.
            val newer = latest.getOrNull()?.takeIf { it.versionCode > installedVersionCode() }
            // A different release (data-class equality) drops the cached file, so download fetches
            // the new package rather than reusing the old one.
            if (newer != release) downloaded = null
            release = newer
            _uiState.update {
                val message = when {
                    !manual -> null
                    latest.isFailure -> context.getString(R.string.update_check_failed)
                    newer == null -> context.getString(R.string.update_latest)
                    !it.updateBannerEnabled -> context.getString(R.string.update_available, newer.versionName)
                    else -> null
                }
                // With no new message, a message not yet consumed is kept.
                it.copy(isChecking = false, showBanner = newer != null, feedbackMessage = message ?: it.feedbackMessage)
            }
            // autoInstallEnabled can only be true on Android 12 and up (see the initial state and
            // setAutoInstallEnabled).
            if (newer != null && _uiState.value.autoInstallEnabled) {
                if (_uiState.value.autoInstallNoticeEnabled) {
                    _uiState.update { it.copy(feedbackMessage = context.getString(R.string.update_auto_installing, newer.versionName)) }
                }
                // May raise the unknown-sources dialog instead of installing.
                installUpdateOrRequestPermission()
            }
        }
    }

    fun dismissBanner() = _uiState.update { it.copy(showBanner = false) }

    fun downloadUpdate() {
        val target = release ?: return
        viewModelScope.launch {
            // Any network, HTTP or file error becomes null and the failure message.
            val file = runCatching { download(target) }.getOrNull()
            showMessage(if (file != null) R.string.update_downloaded else R.string.update_download_failed)
        }
    }

    /** Installs the found release (downloading it first if needed), or asks for the permission to. */
    fun installUpdateOrRequestPermission() {
        val target = release ?: return
        // Before Android 8 there is no per-app install permission to check, so the install goes
        // ahead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !context.packageManager.canRequestPackageInstalls()) {
            _uiState.update { it.copy(showUnknownSourcesDialog = true) }
            return
        }
        // The banner hides before the download starts, so it is not pressed twice while the
        // package loads.
        _uiState.update { it.copy(showBanner = false) }
        viewModelScope.launch {
            // Failures of both the download and the session land here; a failure reported later by
            // the installer goes to installStatus instead.
            runCatching { install(download(target)) }.onFailure { showMessage(R.string.update_install_failed) }
        }
    }

    /** The system's page where the user lets this app install packages. */
    fun openUnknownSourcesSettings() {
        _uiState.update { it.copy(showUnknownSourcesDialog = false) }
        context.startActivity(
            Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:${context.packageName}"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
        )
    }

    fun dismissUnknownSourcesDialog() = _uiState.update { it.copy(showUnknownSourcesDialog = false) }

    fun consumeFeedbackMessage() = _uiState.update { it.copy(feedbackMessage = null) }

    private fun showMessage(res: Int) = _uiState.update { it.copy(feedbackMessage = context.getString(res)) }

    /**
     * Read from the package manager on each check, so it reflects the app as now installed.
     */
    private fun installedVersionCode(): Long =
        PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo(context.packageName, 0))

    /** The feed has no host of its own: it answers where the service-URL setting points. */
    private fun fetchRelease(channel: UpdateChannel): UpdateRelease {
        // The lowercased channel name goes after the base URL, e.g. BETA adds `beta`.
        val url = normalizedBaseUrl(ServiceEndpoints.serviceUrl("updates"), "http://localhost/updates/") + channel.name.lowercase()
        okHttpClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
            check(response.isSuccessful) { "update feed: HTTP ${response.code}" }
            // Unknown fields in the feed's JSON are ignored (see `json`), but all three
            // UpdateRelease fields must be present or decoding throws.
            return json.decodeFromString(UpdateRelease.serializer(), response.body!!.string())
        }
    }

    /**
     * Returns the cached file if there is one; otherwise writes
     * `updates/sysalin-<versionCode>.apk` under the cache dir and caches it through `also`.
     */
    private suspend fun download(target: UpdateRelease): File = downloaded ?: withContext(Dispatchers.IO) {
        val file = File(context.cacheDir, "updates/sysalin-${target.versionCode}.apk").apply { parentFile?.mkdirs() }
        okHttpClient.newCall(Request.Builder().url(target.url).build()).execute().use { response ->
            check(response.isSuccessful) { "update package: HTTP ${response.code}" }
            // The response is streamed to the file, so a large package is never held in memory.
            file.outputStream().use { out -> response.body!!.byteStream().copyTo(out) }
        }
        file
    }.also { downloaded = it }

    /** One installer session with the package; the installer reports to [installStatus]. */
    private suspend fun install(apk: File) = withContext(Dispatchers.IO) {
        val installer = context.packageManager.packageInstaller
        val params = PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL)
        // Install scenarios and setRequireUserAction exist only from Android 12, hence the guard.
        if (installOptionsSupported) {
            val state = _uiState.value
            // Optimize off picks INSTALL_SCENARIO_FAST; on picks INSTALL_SCENARIO_DEFAULT.
            params.setInstallScenario(if (state.optimizeDuringInstall) PackageManager.INSTALL_SCENARIO_DEFAULT else PackageManager.INSTALL_SCENARIO_FAST)
            // Without this the installer may answer STATUS_PENDING_USER_ACTION, which
            // installStatus turns into a confirmation screen.
            if (state.autoInstallEnabled) params.setRequireUserAction(PackageInstaller.SessionParams.USER_ACTION_NOT_REQUIRED)
        }
        val sessionId = installer.createSession(params)
        // The session is sized to the file's length, and fsync flushes the written bytes before
        // commit hands the session to the installer.
        installer.openSession(sessionId).use { session ->
            session.openWrite("base.apk", 0, apk.length()).use { out ->
                apk.inputStream().use { it.copyTo(out) }
                session.fsync(out)
            }
            session.commit(statusReceiver(sessionId))
        }
    }

    /**
     * Each session's id serves as request code, so each gets its own PendingIntent; FLAG_MUTABLE
     * lets the installer add its status extras to the broadcast.
     */
    private fun statusReceiver(sessionId: Int): IntentSender = PendingIntent.getBroadcast(
        context,
        sessionId,
        Intent(ACTION_INSTALL_STATUS).setPackage(context.packageName),
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE,
    ).intentSender

    /**
     * Renaming a preference key makes the stored option read as its default again.
     */
    private companion object {
        const val PREFS_NAME = "updater"
        const val KEY_CHANNEL = "update_channel"
        const val KEY_BANNER = "update_banner_enabled"
        const val KEY_OPTIMIZE = "optimize_during_install"
        const val KEY_AUTO_INSTALL = "auto_install_enabled"
        const val KEY_AUTO_INSTALL_NOTICE = "auto_install_notice_enabled"
        /**
         * Must match both the receiver's filter in init and the intent built in statusReceiver.
         */
        const val ACTION_INSTALL_STATUS = "com.sysalin.tv.updater.INSTALL_STATUS"
        /**
         * Six hours between automatic checks.
         */
        const val CHECK_INTERVAL_MS = 6 * 60 * 60 * 1000L
        val json = Json { ignoreUnknownKeys = true }
    }
}
