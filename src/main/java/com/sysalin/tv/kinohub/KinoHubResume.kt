package com.sysalin.tv.kinohub

import com.sysalin.tv.data.local.CachedStreamLink
import com.sysalin.tv.domain.model.Stream
import com.sysalin.tv.domain.model.StreamBehaviorHints

/**
 * Whether a live stream is the *same release* as one resolved earlier, matched on stable
 * identity keys (`addonName`/`infoHash`/`fileIdx`/`filename`/`bingeGroup`/`videoSize`)
 * instead of the stream link. Identities carrying none of these keys never match.
 */
object KinoHubResume {

    /**
     * The comparison key both shapes project onto: the cached link and a fresh [Stream].
     * For a [Stream], `streamName` is its `name`, or `addonName` when the name is missing or blank.
     */
    data class Identity(
        val addonName: String?,
        val streamName: String?,
        val infoHash: String?,
        val fileIdx: Int?,
        val filename: String?,
        val bingeGroup: String?,
        val videoSize: Long?,
    )

    fun identityOf(c: CachedStreamLink): Identity = Identity(
        addonName = c.addonName,
        streamName = c.streamName,
        infoHash = c.infoHash,
        fileIdx = c.fileIdx,
        filename = c.filename,
        bingeGroup = c.bingeGroup,
        videoSize = c.videoSize,
    )

    /**
     * A blank name falls back to addonName, so a stream with no name can still match a cached
     * streamName equal to its addon.
     */
    fun identityOf(s: Stream): Identity = Identity(
        addonName = s.addonName,
        streamName = s.name?.takeIf { it.isNotBlank() } ?: s.addonName,
        infoHash = s.effectiveInfoHash,
        fileIdx = s.effectiveFileIdx,
        filename = s.behaviorHints?.filename,
        bingeGroup = s.behaviorHints?.bingeGroup,
        videoSize = s.behaviorHints?.videoSize,
    )

    /**
     * Is [candidate] the same release as [remembered]? Conditions (first that decides wins):
     *  1. a remembered addon name must match the candidate's.
     *  2. a remembered `infoHash`: same hash (case-insensitive) and compatible `fileIdx`
     *     (either side null, or equal).
     *  3. `filename` on both sides: equal names.
     *  4. a remembered addon and `bingeGroup`: same `bingeGroup`, same stream name and
     *     compatible `videoSize`.
     * Anything else is not a match.
     */
    fun sameRelease(remembered: Identity, candidate: Identity): Boolean {
        // A blank or missing remembered addon name skips this check, so any candidate addon
        // passes. A set name must match exactly and case-sensitively.
        if (remembered.addonName.isNullOrBlank().not() && candidate.addonName != remembered.addonName) return false

        // A remembered hash decides alone. A candidate with no hash or another hash fails, and
        // filename is never consulted.
        val rh = remembered.infoHash?.takeIf(String::isNotBlank)
        if (rh != null) {
            // fileIdx 3 against null matches, but 3 against 4 does not.
            return candidate.infoHash.equals(rh, ignoreCase = true) &&
                (remembered.fileIdx == null || candidate.fileIdx == null ||
                    remembered.fileIdx == candidate.fileIdx)
        }
        // Otherwise the selected file name decides when both sides carry one.
        val rf = remembered.filename?.takeIf(String::isNotBlank)
        // If the candidate's filename is missing or blank, the check falls through to bingeGroup
        // rather than failing.
        if (rf != null && candidate.filename?.isNotBlank() == true) {
            return candidate.filename == rf
        }
        // Last fallback: same addon + `bingeGroup` + stream name, with compatible `videoSize`.
        val rb = remembered.bingeGroup?.takeIf(String::isNotBlank)
        // The candidate's addon already equals the remembered one here, because the first check
        // passed for any non-blank remembered name.
        if (rb != null && !remembered.addonName.isNullOrBlank() && candidate.bingeGroup == rb &&
            remembered.streamName == candidate.streamName
        ) {
            // A size of null on either side counts as compatible, just like fileIdx.
            return remembered.videoSize == null || candidate.videoSize == null ||
                remembered.videoSize == candidate.videoSize
        }
        return false
    }

    fun sameRelease(remembered: CachedStreamLink, stream: Stream): Boolean =
        sameRelease(identityOf(remembered), identityOf(stream))
}
