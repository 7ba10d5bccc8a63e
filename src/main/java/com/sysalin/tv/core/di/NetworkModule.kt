/*
 * Builds the app's HTTP stack for remote services. There is one shared OkHttp client with a disk
 * cache and an Accept-Language interceptor, plus a few variants either derived from it with
 * newBuilder or built fresh. Each service gets one Retrofit, whose base URL is the configured
 * service URL or a built-in fallback. Derived clients (addon, debrid, Trakt) inherit the shared
 * socket factory, cache, timeouts and interceptor and then override some of them, while the
 * custom-server and Simkl clients start from a fresh builder and get neither cache nor header.
 * Every Retrofit shares one Moshi, and each API is created from the Retrofit with its matching
 * qualifier, so a provider's qualifier picks both host and client.
 */
package com.sysalin.tv.core.di

import android.content.Context

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.sysalin.tv.LocaleCache
import com.sysalin.tv.core.network.NoDelaySocketFactory
import com.sysalin.tv.core.network.ServiceEndpoints
import com.sysalin.tv.data.remote.api.AddonApi
import com.sysalin.tv.data.remote.api.AniSkipApi
import com.sysalin.tv.data.remote.api.AnimeSkipApi
import com.sysalin.tv.data.remote.api.AuthDiagnosticReportApi
import com.sysalin.tv.data.remote.api.ImdbTapframeApi
import com.sysalin.tv.data.remote.api.IntroDbApi
import com.sysalin.tv.data.remote.api.MDBListApi
import com.sysalin.tv.data.remote.api.ParentalGuideApi
import com.sysalin.tv.data.remote.api.PlaybackIssueReportApi
import com.sysalin.tv.data.remote.api.PremiumizeApi
import com.sysalin.tv.data.remote.api.RealDebridApi
import com.sysalin.tv.data.remote.api.SeriesGraphApi
import com.sysalin.tv.data.remote.api.SupportersApi
import com.sysalin.tv.data.remote.api.TmdbApi
import com.sysalin.tv.data.remote.api.TorboxApi
import com.sysalin.tv.data.remote.api.TrailerApi
import com.sysalin.tv.data.remote.api.TraktApi
import com.sysalin.tv.data.remote.api.UniqueContributionsApi
import com.sysalin.tv.data.simkl.AndroidSimklAuthStorage
import com.sysalin.tv.data.simkl.SimklApiClient
import com.sysalin.tv.data.simkl.SimklApiConfiguration

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent

import java.io.File
import java.util.Locale
import java.util.concurrent.TimeUnit

import javax.inject.Named
import javax.inject.Singleton

import okhttp3.Cache
import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * Makes a string usable as a Retrofit base URL, which must end in a slash or Retrofit rejects it.
 * Surrounding whitespace is trimmed and one slash is appended when missing, so " host/api "
 * becomes "host/api/" and "host/api/" stays unchanged.
 */
internal fun normalizedBaseUrl(rawUrl: String, fallback: String): String {
    val trimmed = rawUrl.trim()
    // A blank or whitespace-only value returns the fallback as given, without trimming or adding a
    // slash; every fallback passed in this file already ends in a slash.
    if (trimmed.isBlank()) return fallback
    return if (trimmed.endsWith('/')) trimmed else "$trimmed/"
}

/**
 * Builds the Accept-Language value from the app locale when one is set, else from the device
 * default, else falls back to English. For example, a cached tag of "fr-FR" gives
 * "fr-FR,en;q=0.7", "en-GB" gives just "en-GB", and a blank cache with an undefined default gives
 * "en".
 */
internal fun buildAcceptLanguageHeader(): String {
    // A blank tag or the "__UNSET__" marker counts as no app choice and falls through to the
    // device locale.
    val preferredTag = LocaleCache.localeTag
        .takeIf { it.isNotBlank() && it != "__UNSET__" }
    // Locale.toLanguageTag returns "und" for a locale with no language; that is treated like
    // blank, so the header never carries it.
    val primaryTag = (preferredTag ?: Locale.getDefault().toLanguageTag())
        .takeIf { it.isNotBlank() && it != "und" }
        ?: "en"

    // English means exactly "en" or an "en-" prefix, ignoring case, so "es" or "eng" are not
    // English and get the fallback appended.
    val primaryIsEnglish = primaryTag.equals("en", ignoreCase = true) ||
        primaryTag.startsWith("en-", ignoreCase = true)
    if (primaryIsEnglish) return primaryTag

    // For non-English locales, include English as a lower-priority fallback.
    return "$primaryTag,en;q=0.7"
}

/**
 * The app's Trakt API client id, sent as trakt-api-key on every Trakt call. Not in the sources.
 */
const val TRAKT_CLIENT_ID = ""

/**
 * The app's Simkl client id, carried by [SimklApiConfiguration]. Not in the sources.
 */
const val SIMKL_CLIENT_ID = ""

/**
 * The qualifiers that tell the OkHttp clients, the Retrofits and the contributors base URL apart.
 * The unqualified OkHttpClient is the shared one and the unqualified Retrofit is the addons' one.
 */
object NetworkQualifiers {
    const val CUSTOM_SERVER_AUTH = "customServerAuth"
    const val ADDON_PERMISSIVE = "addonPermissive"
    const val DIRECT_DEBRID = "directDebrid"
    const val TRAKT = "trakt"
    const val SIMKL = "simkl"
    const val TMDB = "tmdb"
    const val MDBLIST = "mdblist"
    const val INTRO_DB = "introDb"
    const val ANI_SKIP = "aniSkip"
    const val ANIME_SKIP_GQL = "animeSkipGql"
    const val IMDB_TAPFRAME = "imdbTapframe"
    const val SERIES_GRAPH = "seriesGraph"
    const val PARENTAL_GUIDE = "parentalGuide"
    const val TRAILER = "trailer"
    const val PLAYBACK_REPORTS = "playbackReports"
    const val SUPPORTERS = "supporters"
    const val REAL_DEBRID = "realDebrid"
    const val PREMIUMIZE = "premiumize"
    const val TORBOX = "torbox"
    const val UNIQUE_CONTRIBUTIONS = "uniqueContributions"
    /**
     * Qualifies a String binding rather than a client or a Retrofit.
     */
    const val UNIQUE_CONTRIBUTIONS_BASE_URL = "uniqueContributionsBaseUrl"
}

/**
 * HTTP clients, Retrofits and APIs of the remote services. Each Retrofit takes its base URL from
 * [ServiceEndpoints] under the service name given here, with the service's own host as the
 * fallback.
 */
@Module
@InstallIn(SingletonComponent::class)
object NetworkModule {
    /**
     * 50 MiB, that is 52,428,800 bytes, for the shared client's disk cache; OkHttp evicts entries
     * once the directory grows past it.
     */
    private const val HTTP_CACHE_BYTES = 50L * 1024 * 1024
    /**
     * 20 MiB (20,971,520 bytes) for the addon client's separate cache directory, so addon traffic
     * does not evict entries from the shared cache.
     */
    private const val ADDON_HTTP_CACHE_BYTES = 20L * 1024 * 1024

    /**
     * The app's own small services (trailers, ratings, reports, supporters): no file names their
     * host, so they answer only where the service-URL setting points them.
     */
    private const val APP_SERVICES_HOST = "http://localhost/"

    /**
     * Looks up the configured URL for a service name and normalises it. The name strings used
     * below are the keys ServiceEndpoints is asked for, so renaming one changes which setting a
     * service reads.
     */
    private fun baseUrl(service: String, fallback: String): String =
        normalizedBaseUrl(ServiceEndpoints.serviceUrl(service), fallback)

    private fun retrofit(baseUrl: String, okHttpClient: OkHttpClient, moshi: Moshi): Retrofit =
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(okHttpClient)
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()

    /**
     * This single Moshi feeds every Retrofit converter built here, so an adapter registered on it
     * applies to all services.
     */
    @Provides
    @Singleton
    fun provideMoshi(): Moshi = Moshi.Builder()
        // Reflection adapters for Kotlin classes, last so that any adapter added before wins.
        .addLast(KotlinJsonAdapterFactory())
        .build()

    /**
     * The shared client: disk cache in the app's cache dir, and an Accept-Language header from
     * the app locale on every request that does not set its own.
     */
    @Provides
    @Singleton
    fun provideOkHttpClient(@ApplicationContext context: Context): OkHttpClient =
        OkHttpClient.Builder()
            .socketFactory(NoDelaySocketFactory)
            .cache(Cache(File(context.cacheDir, "http_cache"), HTTP_CACHE_BYTES))
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .addInterceptor { chain ->
                val request = chain.request()
                // A header the caller set is left alone. Otherwise the value is rebuilt on each
                // request, so a change of app locale reaches the next call without a new client.
                // Clients derived from this one with newBuilder keep this interceptor.
                if (request.header("Accept-Language") != null) {
                    chain.proceed(request)
                } else {
                    chain.proceed(
                        request.newBuilder().header("Accept-Language", buildAcceptLanguageHeader()).build(),
                    )
                }
            }
            .build()

    /**
     * Sign-in against a custom server: a client of its own, without the shared cache.
     */
    @Provides
    @Singleton
    @Named(NetworkQualifiers.CUSTOM_SERVER_AUTH)
    fun provideCustomServerAuthHttpClient(): OkHttpClient =
        OkHttpClient.Builder()
            .socketFactory(NoDelaySocketFactory)
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()

    /**
     * Addons are third-party servers, often slow or self-hosted: longer timeouts, redirects
     * between http and https followed, and a cache of their own.
     */
    @Provides
    @Singleton
    @Named(NetworkQualifiers.ADDON_PERMISSIVE)
    fun provideAddonPermissiveOkHttpClient(
        @ApplicationContext context: Context,
        baseOkHttpClient: OkHttpClient,
    ): OkHttpClient =
        baseOkHttpClient.newBuilder()
            .cache(Cache(File(context.cacheDir, "addon_http_cache"), ADDON_HTTP_CACHE_BYTES))
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .followRedirects(true)
            .followSslRedirects(true)
            .retryOnConnectionFailure(true)
            .build()

    /** Debrid calls (adding a magnet, resolving a link) can take long: longer timeouts. */
    @Provides
    @Singleton
    @Named(NetworkQualifiers.DIRECT_DEBRID)
    fun provideDirectDebridOkHttpClient(okHttpClient: OkHttpClient): OkHttpClient =
        okHttpClient.newBuilder()
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build()

    /** Adds the Trakt API version and client id that every Trakt call carries. */
    @Provides
    @Singleton
    @Named(NetworkQualifiers.TRAKT)
    fun provideTraktOkHttpClient(okHttpClient: OkHttpClient): OkHttpClient =
        okHttpClient.newBuilder()
            .addInterceptor { chain ->
                chain.proceed(
                    chain.request().newBuilder()
                        .header("trakt-api-version", "2")
                        .header("trakt-api-key", TRAKT_CLIENT_ID)
                        .build(),
                )
            }
            .build()

    /**
     * Built from a fresh builder rather than the shared client, so Simkl calls get no disk cache
     * and no Accept-Language header from the shared interceptor, only the same 15 s and 30 s
     * timeouts.
     */
    @Provides
    @Singleton
    @Named(NetworkQualifiers.SIMKL)
    fun provideSimklOkHttpClient(): OkHttpClient =
        OkHttpClient.Builder()
            .socketFactory(NoDelaySocketFactory)
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()

    /**
     * The configuration carries the resolved base URL and the client id; the URL is read from
     * ServiceEndpoints once, when this singleton is first created.
     */
    @Provides
    @Singleton
    fun provideSimklApiConfiguration(): SimklApiConfiguration =
        SimklApiConfiguration(baseUrl("simkl", "https://api.simkl.com/"), SIMKL_CLIENT_ID)

    /**
     * Takes the Simkl-qualified client explicitly; an unqualified OkHttpClient parameter here
     * would bind the shared cached client instead.
     */
    @Provides
    @Singleton
    fun provideSimklApiClient(
        @Named(NetworkQualifiers.SIMKL) okHttpClient: OkHttpClient,
        configuration: SimklApiConfiguration,
        authStorage: AndroidSimklAuthStorage,
    ): SimklApiClient = SimklApiClient(okHttpClient, configuration, authStorage)

    /** Addon calls give full URLs; the base only completes the Retrofit. */
    @Provides
    @Singleton
    fun provideRetrofit(
        @Named(NetworkQualifiers.ADDON_PERMISSIVE) okHttpClient: OkHttpClient,
        moshi: Moshi,
    ): Retrofit = retrofit(baseUrl("addons", "https://v3-cinemeta.strem.io/"), okHttpClient, moshi)

    /**
     * Takes the unqualified Retrofit, which is the addon one, so these calls run over the
     * permissive client with its longer timeouts and its own cache.
     */
    @Provides
    @Singleton
    fun provideAddonApi(retrofit: Retrofit): AddonApi = retrofit.create(AddonApi::class.java)

    /**
     * Uses the shared client, so these responses share the 50 MiB cache and get Accept-Language.
     * The fallback base ends in "3/", so relative endpoint paths resolve under it, while a path
     * starting with a slash would resolve from the host root instead.
     */
    @Provides
    @Singleton
    @Named(NetworkQualifiers.TMDB)
    fun provideTmdbRetrofit(okHttpClient: OkHttpClient, moshi: Moshi): Retrofit =
        retrofit(baseUrl("tmdb", "https://api.themoviedb.org/3/"), okHttpClient, moshi)

    /**
     * The qualifier has to match the Retrofit above; without it this would bind the addon Retrofit
     * and send these calls to the addon base.
     */
    @Provides
    @Singleton
    fun provideTmdbApi(@Named(NetworkQualifiers.TMDB) retrofit: Retrofit): TmdbApi =
        retrofit.create(TmdbApi::class.java)

    /**
     * Must take the Trakt-qualified client, since the version and client-id headers come only from
     * that client's interceptor.
     */
    @Provides
    @Singleton
    @Named(NetworkQualifiers.TRAKT)
    fun provideTraktRetrofit(@Named(NetworkQualifiers.TRAKT) okHttpClient: OkHttpClient, moshi: Moshi): Retrofit =
        retrofit(baseUrl("trakt", "https://api.trakt.tv/"), okHttpClient, moshi)

    @Provides
    @Singleton
    fun provideTraktApi(@Named(NetworkQualifiers.TRAKT) retrofit: Retrofit): TraktApi =
        retrofit.create(TraktApi::class.java)

    /**
     * This Retrofit runs on the shared client and is separate from the MDBList HTTP client built
     * in MdbListModule, which has its own OkHttp instance, its own timeouts and no disk cache.
     */
    @Provides
    @Singleton
    @Named(NetworkQualifiers.MDBLIST)
    fun provideMDBListRetrofit(okHttpClient: OkHttpClient, moshi: Moshi): Retrofit =
        retrofit(baseUrl("mdblist", "https://api.mdblist.com/"), okHttpClient, moshi)

    @Provides
    @Singleton
    fun provideMDBListApi(@Named(NetworkQualifiers.MDBLIST) retrofit: Retrofit): MDBListApi =
        retrofit.create(MDBListApi::class.java)

    /**
     * This and the two Retrofits below follow the same pattern on the shared client, each with its
     * own service key and fallback.
     */
    @Provides
    @Singleton
    @Named(NetworkQualifiers.INTRO_DB)
    fun provideIntroDbRetrofit(okHttpClient: OkHttpClient, moshi: Moshi): Retrofit =
        retrofit(baseUrl("introdb", "https://api.introdb.app/"), okHttpClient, moshi)

    @Provides
    @Singleton
    fun provideIntroDbApi(@Named(NetworkQualifiers.INTRO_DB) retrofit: Retrofit): IntroDbApi =
        retrofit.create(IntroDbApi::class.java)

    @Provides
    @Singleton
    @Named(NetworkQualifiers.ANI_SKIP)
    fun provideAniSkipRetrofit(okHttpClient: OkHttpClient, moshi: Moshi): Retrofit =
        retrofit(baseUrl("aniskip", "https://api.aniskip.com/"), okHttpClient, moshi)

    @Provides
    @Singleton
    fun provideAniSkipApi(@Named(NetworkQualifiers.ANI_SKIP) retrofit: Retrofit): AniSkipApi =
        retrofit.create(AniSkipApi::class.java)

    @Provides
    @Singleton
    @Named(NetworkQualifiers.ANIME_SKIP_GQL)
    fun provideAnimeSkipGqlRetrofit(okHttpClient: OkHttpClient, moshi: Moshi): Retrofit =
        retrofit(baseUrl("animeskip", "https://api.anime-skip.com/"), okHttpClient, moshi)

    @Provides
    @Singleton
    fun provideAnimeSkipApi(@Named(NetworkQualifiers.ANIME_SKIP_GQL) retrofit: Retrofit): AnimeSkipApi =
        retrofit.create(AnimeSkipApi::class.java)

    /**
     * The fallback adds an "imdb/" path to the app-services host, but a configured "imdbratings"
     * URL replaces the whole base, so that setting has to include any path it needs.
     */
    @Provides
    @Singleton
    @Named(NetworkQualifiers.IMDB_TAPFRAME)
    fun provideImdbTapframeRetrofit(okHttpClient: OkHttpClient, moshi: Moshi): Retrofit =
        retrofit(baseUrl("imdbratings", APP_SERVICES_HOST + "imdb/"), okHttpClient, moshi)

    @Provides
    @Singleton
    fun provideImdbTapframeApi(@Named(NetworkQualifiers.IMDB_TAPFRAME) retrofit: Retrofit): ImdbTapframeApi =
        retrofit.create(ImdbTapframeApi::class.java)

    /**
     * The fallback includes an "api/" path segment; endpoint paths without a leading slash are
     * appended to it.
     */
    @Provides
    @Singleton
    @Named(NetworkQualifiers.SERIES_GRAPH)
    fun provideSeriesGraphRetrofit(okHttpClient: OkHttpClient, moshi: Moshi): Retrofit =
        retrofit(baseUrl("seriesgraph", "https://seriesgraph.com/api/"), okHttpClient, moshi)

    @Provides
    @Singleton
    fun provideSeriesGraphApi(@Named(NetworkQualifiers.SERIES_GRAPH) retrofit: Retrofit): SeriesGraphApi =
        retrofit.create(SeriesGraphApi::class.java)

    /**
     * The parental guide, trailer, report and supporter Retrofits fall back to the bare
     * app-services host, so without a configured URL their calls reach only that host.
     */
    @Provides
    @Singleton
    @Named(NetworkQualifiers.PARENTAL_GUIDE)
    fun provideParentalGuideRetrofit(okHttpClient: OkHttpClient, moshi: Moshi): Retrofit =
        retrofit(baseUrl("parentalguide", APP_SERVICES_HOST), okHttpClient, moshi)

    @Provides
    @Singleton
    fun provideParentalGuideApi(@Named(NetworkQualifiers.PARENTAL_GUIDE) retrofit: Retrofit): ParentalGuideApi =
        retrofit.create(ParentalGuideApi::class.java)

    @Provides
    @Singleton
    @Named(NetworkQualifiers.TRAILER)
    fun provideTrailerRetrofit(okHttpClient: OkHttpClient, moshi: Moshi): Retrofit =
        retrofit(baseUrl("trailers", APP_SERVICES_HOST), okHttpClient, moshi)

    @Provides
    @Singleton
    fun provideTrailerApi(@Named(NetworkQualifiers.TRAILER) retrofit: Retrofit): TrailerApi =
        retrofit.create(TrailerApi::class.java)

    /** One Retrofit for both report APIs (playback issues and sign-in diagnostics). */
    @Provides
    @Singleton
    @Named(NetworkQualifiers.PLAYBACK_REPORTS)
    fun providePlaybackReportsRetrofit(okHttpClient: OkHttpClient, moshi: Moshi): Retrofit =
        retrofit(baseUrl("reports", APP_SERVICES_HOST), okHttpClient, moshi)

    /**
     * Shares its Retrofit with the sign-in diagnostic API below, so changing the "reports" URL
     * moves both.
     */
    @Provides
    @Singleton
    fun providePlaybackIssueReportApi(
        @Named(NetworkQualifiers.PLAYBACK_REPORTS) retrofit: Retrofit,
    ): PlaybackIssueReportApi = retrofit.create(PlaybackIssueReportApi::class.java)

    @Provides
    @Singleton
    fun provideAuthDiagnosticReportApi(
        @Named(NetworkQualifiers.PLAYBACK_REPORTS) retrofit: Retrofit,
    ): AuthDiagnosticReportApi = retrofit.create(AuthDiagnosticReportApi::class.java)

    @Provides
    @Singleton
    @Named(NetworkQualifiers.SUPPORTERS)
    fun provideSupportersRetrofit(okHttpClient: OkHttpClient, moshi: Moshi): Retrofit =
        retrofit(baseUrl("supporters", APP_SERVICES_HOST), okHttpClient, moshi)

    @Provides
    @Singleton
    fun provideSupportersApi(@Named(NetworkQualifiers.SUPPORTERS) retrofit: Retrofit): SupportersApi =
        retrofit.create(SupportersApi::class.java)

    /**
     * The three debrid Retrofits run over the direct-debrid client, which adds 60 s read and write
     * timeouts on top of the shared cache, connect timeout and Accept-Language header.
     */
    @Provides
    @Singleton
    @Named(NetworkQualifiers.REAL_DEBRID)
    fun provideRealDebridRetrofit(
        @Named(NetworkQualifiers.DIRECT_DEBRID) okHttpClient: OkHttpClient,
        moshi: Moshi,
    ): Retrofit = retrofit(baseUrl("realdebrid", "https://api.real-debrid.com/rest/1.0/"), okHttpClient, moshi)

    @Provides
    @Singleton
    fun provideRealDebridApi(@Named(NetworkQualifiers.REAL_DEBRID) retrofit: Retrofit): RealDebridApi =
        retrofit.create(RealDebridApi::class.java)

    @Provides
    @Singleton
    @Named(NetworkQualifiers.PREMIUMIZE)
    fun providePremiumizeRetrofit(
        @Named(NetworkQualifiers.DIRECT_DEBRID) okHttpClient: OkHttpClient,
        moshi: Moshi,
    ): Retrofit = retrofit(baseUrl("premiumize", "https://www.premiumize.me/api/"), okHttpClient, moshi)

    @Provides
    @Singleton
    fun providePremiumizeApi(@Named(NetworkQualifiers.PREMIUMIZE) retrofit: Retrofit): PremiumizeApi =
        retrofit.create(PremiumizeApi::class.java)

    @Provides
    @Singleton
    @Named(NetworkQualifiers.TORBOX)
    fun provideTorboxRetrofit(
        @Named(NetworkQualifiers.DIRECT_DEBRID) okHttpClient: OkHttpClient,
        moshi: Moshi,
    ): Retrofit = retrofit(baseUrl("torbox", "https://api.torbox.app/v1/api/"), okHttpClient, moshi)

    @Provides
    @Singleton
    fun provideTorboxApi(@Named(NetworkQualifiers.TORBOX) retrofit: Retrofit): TorboxApi =
        retrofit.create(TorboxApi::class.java)

    /** The contributors repository builds full URLs on this base. */
    @Provides
    @Singleton
    @Named(NetworkQualifiers.UNIQUE_CONTRIBUTIONS_BASE_URL)
    fun provideUniqueContributionsBaseUrl(): String = baseUrl("contributions", "https://api.github.com/")

    /**
     * Calls the String provider directly instead of injecting it, so the base is resolved again
     * here with the same service key and fallback.
     */
    @Provides
    @Singleton
    @Named(NetworkQualifiers.UNIQUE_CONTRIBUTIONS)
    fun provideUniqueContributionsRetrofit(okHttpClient: OkHttpClient, moshi: Moshi): Retrofit =
        retrofit(provideUniqueContributionsBaseUrl(), okHttpClient, moshi)

    /**
     * Built on the shared client, so these responses also go through the 50 MiB disk cache.
     */
    @Provides
    @Singleton
    fun provideUniqueContributionsApi(
        @Named(NetworkQualifiers.UNIQUE_CONTRIBUTIONS) retrofit: Retrofit,
    ): UniqueContributionsApi = retrofit.create(UniqueContributionsApi::class.java)
}
