package com.sysalin.tv.ui.screens.player

/**
 * Predicates deciding whether a stream's delay offset applies to the selected audio track
 * or the selected internal subtitle track, based on the stream's declared language.
 */
object StreamDelayScope {

    /**
     * Unlike appliesToSubtitle, missing information here means the offset applies.
     */
    fun appliesToAudio(
        streamLanguage: String?,
        selectedAudioLanguage: String?,
        hasSelectedAudio: Boolean,
    ): Boolean {
        // Untagged stream, or no audio chosen yet: nothing to compare against — stay active.
        if (streamLanguage == null || !hasSelectedAudio) return true
        return PlayerSubtitleUtils.matchesLanguageCode(selectedAudioLanguage, streamLanguage)
    }

    /**
     * Every unknown case returns false: the offset applies only to a selected internal track
     * matching the stream's language.
     */
    fun appliesToSubtitle(
        streamLanguage: String?,
        selectedInternalSubtitleLanguage: String?,
        hasSelectedInternalSubtitle: Boolean,
        addonSubtitleActive: Boolean,
    ): Boolean {
        // Untagged stream language → fail safe (no declared intent).
        if (streamLanguage == null) return false
        // Addon subtitle (sidecar) is not an internally-paired subtitle of the file.
        if (addonSubtitleActive) return false
        // No internal subtitle track selected: nothing to apply the offset to.
        if (!hasSelectedInternalSubtitle) return false
        // Internal-selected: restricted to the stream's declared language.
        return PlayerSubtitleUtils.matchesLanguageCode(selectedInternalSubtitleLanguage, streamLanguage)
    }
}
