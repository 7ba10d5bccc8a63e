package com.sysalin.tv

import android.app.Application
import coil3.ImageLoader
import coil3.PlatformContext
import coil3.SingletonImageLoader
import coil3.request.allowRgb565
import com.sysalin.tv.core.sync.StartupSyncService
import com.sysalin.tv.core.sync.androidtv.AndroidTvChannelSyncService
import com.sysalin.tv.data.local.ImagePerformancePreferences
import com.sysalin.tv.data.local.SentrySettingsDataStore
import com.sysalin.tv.data.mediaserver.ServerUserStateProjection
import com.sysalin.tv.data.simkl.SimklAnimeIdPreferenceHolder
import com.sysalin.tv.kinohub.KinoHubCatalogServer
import dagger.hilt.android.HiltAndroidApp
import javax.inject.Inject

/**
 * The application. Hilt_SysalinApplication builds the singleton component and injects these
 * fields (SysalinApplication_MembersInjector, in this order) before onCreate's body runs, so the
 * services that start themselves when created (startup sync, the media-server state projection,
 * the Simkl anime-id preference) are running from the start. It builds the app's image loader,
 * with the device's RGB 565 choice (ImagePerformancePreferences).
 */
@HiltAndroidApp(Application::class)
class SysalinApplication : Hilt_SysalinApplication(), SingletonImageLoader.Factory {
    @Inject lateinit var startupSyncService: StartupSyncService
    @Inject lateinit var androidTvChannelSyncService: AndroidTvChannelSyncService
    @Inject lateinit var sentrySettingsDataStore: SentrySettingsDataStore
    @Inject lateinit var imagePerformancePreferences: ImagePerformancePreferences
    @Inject lateinit var simklAnimeIdPreferenceHolder: SimklAnimeIdPreferenceHolder
    @Inject lateinit var serverUserStateProjection: ServerUserStateProjection

    override fun onCreate() {
        super.onCreate()
        // Labels and Accept-Language headers read the saved language without waiting on a store.
        LocaleCache.load(this)
        // The home-screen channels follow Continue Watching and Next Up from now on.
        androidTvChannelSyncService.startSyncLoop()
        // The hub's own shelves and add-ons (a build with a TMDB key only).
        KinoHubCatalogServer.start(this)
    }

    override fun newImageLoader(context: PlatformContext): ImageLoader =
        ImageLoader.Builder(context).allowRgb565(imagePerformancePreferences.isRgb565Enabled).build()
}
