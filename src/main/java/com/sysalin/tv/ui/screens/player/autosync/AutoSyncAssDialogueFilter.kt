package com.sysalin.tv.ui.screens.player.autosync

import com.sysalin.tv.ui.screens.player.SubtitleSyncCue

/**
 * Keeps ASS/SSA typesetting (signs, karaoke, op/ed, etc.) out of the subtitle sync reference.
 *
 * Two independent phases:
 * • {@link #dialogueEvents} — event-level filtering by style and event classification.
 * • {@link #indexedDialogueCues} — cue-level filtering by plausible duration and burst density.
 */
object AutoSyncAssDialogueFilter {

    /**
     * Only a-z count as word letters, so names must be lowercased first; "op1" matches but "edit"
     * does not.
     */
    private val nonDialogueName = Regex(
        """(?:^|[^a-z])(?:signs?|songs?|lyrics?|karaoke|kara|kfx|fx|op|ed|opening|ending|insert|romaji|kanji|title|eyecatch|preview|next|logo|credits?|staff|notes?|tl ?note|typeset|ts|ruby|furigana|screen|text)(?:$|[^a-z])"""
    )

    private val dialogueName = Regex(
        """(?:^|[^a-z])(?:default|main|dialog|dialogue|dial|italics?|flashback|thoughts?|internal|narrat\w*|overlap|top|alt|sub|subs|subtitles?)(?:$|[^a-z])"""
    )

    /**
     * Matches positioning, movement, clipping, transforms, drawing mode, karaoke timing, rotation
     * and shear overrides.
     */
    private val typesetTag = Regex(
        """\\(?:pos|move|org|i?clip)\s*\(|\\t\s*\(|\\p[1-9]|\\[kK][fo]?\d|\\fr[xyz]?-?\d|\\fa[xy]"""
    )

    private const val MIN_DIALOGUE_EVENTS = 20
    private const val TYPESET_STYLE_RATIO = 0.5

    private const val MIN_DIALOGUE_DURATION_MS = 300L
    private const val MAX_DIALOGUE_DURATION_MS = 12_000L
    private const val BURST_WINDOW_MS = 1_000L
    private const val BURST_MIN_STARTS = 5

    /**
     * Event-level dialogue filter. Drops events on styles classified as typesetting and events
     * whose effect, name or tags mark them as non-dialogue. Returns the input unchanged when
     * fewer than [MIN_DIALOGUE_EVENTS] events would remain.
     */
    fun dialogueEvents(events: List<Event>, styles: List<Style>): List<Event> {
        if (events.size < MIN_DIALOGUE_EVENTS) return events
        // Keys are lowercased so style lookup ignores case; an event style with no declared Style
        // gets null here.
        val stylesByName = styles.associateBy { it.name.lowercase() }
        val eventsByStyle = events.groupBy { it.style.lowercase() }
        val dialogueStyles = eventsByStyle
            .filterKeys { styleName -> isDialogueStyle(styleName, stylesByName[styleName], eventsByStyle[styleName].orEmpty()) }
            .keys
        val dialogue = events.filter { it.style.lowercase() in dialogueStyles && isDialogueEvent(it) }
        // Falling back to all events keeps small or heavily typeset scripts from losing the whole
        // reference.
        return if (dialogue.size >= MIN_DIALOGUE_EVENTS) dialogue else events
    }

    /**
     * Cue-level dialogue filter. Keeps cues with a plausible duration (or an estimated end)
     * that are not part of a dense burst of starts. Returns the input unchanged when fewer
     * than [MIN_DIALOGUE_EVENTS] cues would remain.
     */
    fun indexedDialogueCues(cues: List<SubtitleSyncCue>, estimatedEndStartsMs: Set<Long>): List<SubtitleSyncCue> {
        if (cues.size < MIN_DIALOGUE_EVENTS) return cues
        // startsWithin scans neighbours outward, so starts must be ascending.
        val sorted = cues.sortedBy { it.startTimeMs }
        val starts = LongArray(sorted.size) { sorted[it].startTimeMs }

        val kept = sorted.filterIndexed { index, event ->
            val durationMs = event.endTimeMs - event.startTimeMs
            // Cues whose end was estimated skip the duration check, because their duration is not
            // real.
            val plausible = event.startTimeMs in estimatedEndStartsMs ||
                (MIN_DIALOGUE_DURATION_MS <= durationMs && durationMs <= MAX_DIALOGUE_DURATION_MS)
            if (!plausible) return@filterIndexed false
            // Burst guard: 5+ starts within 1000 ms hides dense karaoke/typesetting lines.
            startsWithin(starts, index, BURST_WINDOW_MS) < BURST_MIN_STARTS
        }
        return if (kept.size >= MIN_DIALOGUE_EVENTS) kept else cues
    }

    // ------------------------------------------------------------------
    // Event-level style classification
    // ------------------------------------------------------------------

    private fun isDialogueStyle(name: String, style: Style?, events: List<Event>): Boolean {
        val nameDialogue = dialogueName.containsMatchIn(name)
        val nameNonDialogue = nonDialogueName.containsMatchIn(name)
        // A dialogue-like name overrides a non-dialogue one, e.g. "main signs" is still checked
        // further.
        if (!nameDialogue && nameNonDialogue) return false
        // ASS alignments 4 to 6 are the middle row; a null alignment counts as 0 and passes.
        if (!nameDialogue && (style?.alignment ?: 0) in 4..6) return false
        val tagged = events.count { typesetTag.containsMatchIn(it.rawText) }
        // Half or more tagged rejects the style: 5 tagged of 10 gives 5 < 5.0, false.
        return tagged < events.size * TYPESET_STYLE_RATIO
    }

    private fun isDialogueEvent(event: Event): Boolean {
        // Any non-blank effect field drops the event, whatever its text.
        if (event.effect.isNotBlank()) return false
        val name = event.name.lowercase()
        if (name.isNotEmpty() && !dialogueName.containsMatchIn(name) && nonDialogueName.containsMatchIn(name)) return false
        return !typesetTag.containsMatchIn(event.rawText)
    }

    // ------------------------------------------------------------------
    // Shared data model
    // ------------------------------------------------------------------

    data class Style(
        val name: String,
        val alignment: Int?,
    )

    data class Event(
        val startTimeMs: Long,
        val endTimeMs: Long,
        val style: String,
        val name: String,
        val effect: String,
        val rawText: String,
    )

    // ------------------------------------------------------------------
    // Burst counter
    // ------------------------------------------------------------------

    private fun startsWithin(starts: LongArray, index: Int, radiusMs: Long): Int {
        var precedingIndex = index
        var followingIndex = index
        val startTimeMs = starts[index]
        /**
         * Inclusive radius on both sides, so the window spans up to 2000 ms. Starts 0, 200, 400,
         * 600, 800 give 5 at index 2.
         */
        while (precedingIndex > 0 && startTimeMs - starts[precedingIndex - 1] <= radiusMs) {
            precedingIndex--
        }
        while (followingIndex < starts.lastIndex && starts[followingIndex + 1] - startTimeMs <= radiusMs) {
            followingIndex++
        }
        /**
         * The count includes the cue itself, so it is always at least 1.
         */
        return followingIndex - precedingIndex + 1
    }
}
