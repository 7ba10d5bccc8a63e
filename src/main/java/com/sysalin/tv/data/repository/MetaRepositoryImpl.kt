package com.sysalin.tv.data.repository

import android.content.Context
import com.sysalin.tv.core.network.NetworkResult
import com.sysalin.tv.data.mediaserver.ServerCatalog
import com.sysalin.tv.data.remote.api.AddonApi
import com.sysalin.tv.data.remote.api.addonResourceUrl
import com.sysalin.tv.domain.model.Addon
import com.sysalin.tv.domain.model.Meta
import com.sysalin.tv.domain.model.enabledAddons
import com.sysalin.tv.domain.repository.AddonRepository
import com.sysalin.tv.domain.repository.MetaRepository
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first

/**
 * Metadata of titles from the installed Stremio addons (and from media servers for their own
 * item ids). The lookups themselves are the flows in MetaFromPrimaryAddonFlow.kt,
 * MetaFromAllAddonsFlow.kt and ServerMetaFlow.kt; this class holds their caches, the requests in
 * flight and the addon-matching rules they share.
 */
@Singleton
class MetaRepositoryImpl @Inject constructor(
    @ApplicationContext internal val context: Context,
    internal val api: AddonApi,
    private val addonRepository: AddonRepository,
    internal val serverCatalog: ServerCatalog,
) : MetaRepository {

    /** A cached meta and the wall-clock time it stops being served. */
    class CachedMeta(val meta: Meta, val expiresAtMs: Long) {
        fun isExpired(): Boolean = System.currentTimeMillis() >= expiresAtMs
    }

    sealed class MetaLookupResult {
        data class Found(val meta: Meta) : MetaLookupResult()

        /** The search reached the addon the item came from, whose catalog meta is enough. */
        data object SourceSufficient : MetaLookupResult()

        /**
         * No candidate had the meta. [addons] are the display names tried, in order; [shouldCache]
         * is true when every candidate answered and none failed other than with a 404.
         */
        data class NotFound(
            val addons: List<String>,
            val failures: List<MetaAttemptFailure>,
            val shouldCache: Boolean,
        ) : MetaLookupResult() {
            /** Every addon tried reported the meta as missing (no request failed). */
            val allAttemptsMissing: Boolean
                get() = failures.all { it.kind == MetaFailureKind.MISSING }
        }
    }

    enum class MetaFailureKind {
        MISSING,
        REQUEST_FAILED,
    }

    data class MetaAttemptFailure(
        val addonName: String,
        val kind: MetaFailureKind,
        val details: String,
    )

    /** Requests run here so that a collector going away does not cancel a request others await. */
    internal val repositoryScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** By addon (addonMetaCacheKey). */
    internal val metaCache: MutableMap<String, CachedMeta> = ConcurrentHashMap()

    /** Results of the all-addons search, by metaLookupCacheKey. */
    internal val addonMetaCache: MutableMap<String, CachedMeta> = ConcurrentHashMap()

    /** Results of the primary-addon lookup, by metaLookupCacheKey. */
    internal val primaryAddonMetaCache: MutableMap<String, CachedMeta> = ConcurrentHashMap()

    /** Media-server details, by the encoded item reference. */
    internal val serverMetaCache: MutableMap<String, CachedMeta> = ConcurrentHashMap()

    internal val inFlightAddonMeta: ConcurrentMap<String, Deferred<MetaLookupResult>> = ConcurrentHashMap()
    internal val inFlightPrimaryMeta: ConcurrentMap<String, Deferred<Meta?>> = ConcurrentHashMap()

    override fun getMetaFromPrimaryAddon(type: String, id: String): Flow<NetworkResult<Meta>> =
        metaFromPrimaryAddonFlow(id, type)

    override fun getMetaFromAllAddons(
        type: String,
        id: String,
        sourceAddonBaseUrl: String?,
    ): Flow<NetworkResult<Meta>> = metaFromAllAddonsFlow(type, id, sourceAddonBaseUrl)

    /** The enabled installed addons in the user's order; empty when they cannot be read. */
    internal suspend fun installedAddonsOrEmpty(): List<Addon> =
        runCatching { addonRepository.getInstalledAddons().first() }
            .getOrDefault(emptyList())
            .enabledAddons()

    /** One key per addon install: case, a trailing "/manifest.json" and slashes do not matter. */
    internal fun normalizedAddonKey(url: String): String =
        url.trim().removeSuffix("/manifest.json").trimEnd('/').lowercase()

    internal fun buildMetaUrl(baseUrl: String, type: String, id: String): String =
        addonResourceUrl(baseUrl, "meta", type, id)

    internal fun addonMetaCacheKey(baseUrl: String, type: String, id: String): String =
        "${normalizedAddonKey(baseUrl)}|${type.trim().lowercase()}|$id"

    internal fun metaLookupCacheKey(type: String, id: String): String =
        "${type.trim().lowercase()}|$id"

    /**
     * How long a reply may be served, from its Cache-Control header: max-age in seconds, none for
     * no-store/no-cache, [DEFAULT_META_TTL_MS] when the header gives no age.
     */
    internal fun parseMaxAgeMs(cacheControl: String?): Long {
        if (cacheControl.isNullOrBlank()) return DEFAULT_META_TTL_MS
        val directives = cacheControl.split(',').map { it.trim().lowercase() }
        if (directives.any { it == "no-store" || it == "no-cache" }) return 0L
        val maxAge = directives.firstOrNull { it.startsWith("max-age=") }
            ?.substringAfter('=')
            ?.trim('"', ' ')
            ?.toLongOrNull()
            ?: return DEFAULT_META_TTL_MS
        return maxAge.coerceAtLeast(0L) * 1000L
    }

    /**
     * The common type for a type an addon may spell its own way ("tv", "show", "anime", ...); other
     * types stay as they are (lower-cased). A blank type is "series" when the id names an episode
     * (id:season:episode), else "movie".
     */
    internal fun inferCanonicalType(type: String, id: String): String {
        val normalized = type.trim().lowercase()
        return when (normalized) {
            "movie", "movies", "film", "films" -> "movie"
            "series", "show", "shows", "tv", "tvshow", "tvshows", "anime" -> "series"
            "" -> if (EPISODE_ID.matches(id)) "series" else "movie"
            else -> normalized
        }
    }

    /** The first addon, in the user's order, that serves meta in either type. */
    internal fun selectPrimaryMetaCandidate(
        addons: List<Addon>,
        type: String,
        canonicalType: String,
    ): Pair<Addon, String>? {
        for (addon in addons) {
            val candidateType = addon.supportedCandidateType(type, canonicalType) ?: continue
            return addon to candidateType
        }
        return null
    }

    /** The addon's meta resources (a plain "meta" entry takes the addon's types and prefixes). */
    private fun Addon.metaResources() = resources.filter { it.name == META_RESOURCE }

    internal fun Addon.supportsMetaType(type: String): Boolean {
        if (type.isBlank()) return false
        return metaResources().any { resource ->
            (resource.types ?: rawTypes + types).any { it.equals(type, ignoreCase = true) }
        }
    }

    internal fun Addon.supportsMetaId(id: String): Boolean =
        metaResources().any { resource ->
            val prefixes = resource.idPrefixes ?: idPrefixes
            prefixes.isEmpty() || prefixes.any { id.startsWith(it) }
        }

    /**
     * The type to request from this addon, spelled as the addon declares it: the requested type
     * if it serves that, else the canonical one; null if neither.
     */
    internal fun Addon.supportedCandidateType(requestedType: String, canonicalType: String): String? {
        for (wanted in listOf(requestedType, canonicalType)) {
            if (!supportsMetaType(wanted)) continue
            return (rawTypes + types).firstOrNull { it.equals(wanted, ignoreCase = true) } ?: wanted
        }
        return null
    }

    internal fun buildMissingMetaFailure(addon: Addon): MetaAttemptFailure =
        MetaAttemptFailure(
            addonName = addon.displayName,
            kind = MetaFailureKind.MISSING,
            details = "no metadata for this title",
        )

    /**
     * "No metadata for series tt1: Addon A (no metadata for this title); Addon B (HTTP 500)". An
     * addon tried without a recorded failure is listed by name alone.
     */
    internal fun buildAggregateFailureMessage(
        type: String,
        id: String,
        attemptedAddonNames: List<String>,
        failures: List<MetaAttemptFailure>,
    ): String {
        val byName = failures.associateBy { it.addonName }
        val tried = attemptedAddonNames.ifEmpty { failures.map { it.addonName } }.distinct()
        if (tried.isEmpty()) return "No metadata for $type $id"
        return "No metadata for $type $id: " + tried.joinToString("; ") { name ->
            byName[name]?.let { "$name (${it.details})" } ?: name
        }
    }

    private companion object {
        const val META_RESOURCE = "meta"
        const val DEFAULT_META_TTL_MS = 15 * 60 * 1000L
        val EPISODE_ID = Regex("^.+:\\d+:\\d+$")
    }
}
