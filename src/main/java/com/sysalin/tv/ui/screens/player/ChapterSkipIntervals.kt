/*
 * Turns a player's chapter list into skip intervals for chapters whose titles match fixed patterns
 * for openings, endings or credits, recaps, and intros. fromChapters gives each chapter an end
 * time, which is the next chapter's start or the total duration for the last one. It labels each
 * chapter by title through classifyTitle, then settles how plain "intro" chapters are treated, and
 * emits only labelled chapters of plausible length. Every result carries the provider tag
 * "chapters".
 */
package com.sysalin.tv.ui.screens.player

import com.sysalin.tv.data.repository.SkipInterval

/**
 * Derives [SkipInterval]s from user chapters whose titles look like skippable segments
 * (openings, endings, credits, ...).
 */
object ChapterSkipIntervals {
    private const val PROVIDER = "chapters"

    // Chapters shorter than this are treated as noise rather than a real segment.
    private const val MIN_DURATION_SEC = 5.0

    // Chapters longer than this are treated as content, not a single segment.
    private const val MAX_DURATION_SEC = 240.0

    private enum class ChapterType(val skipIntervalType: String) {
        OPENING("intro"),
        ENDING("outro"),
        RECAP("recap"),
        INTRO("intro"),
        POST_CREDITS("post-credits"),
    }

    fun fromChapters(chapters: List<PlayerChapter>, durationMs: Long): List<SkipInterval> {
        // With a single chapter there is no boundary to work from, and a non-positive duration
        // cannot end the last chapter, so both cases yield nothing.
        if (chapters.size < 2 || durationMs <= 0L) return emptyList()
        // Example: starts 0, 85000, 1320000 with durationMs 1440000 give spans of 0–85 s, 85–1320
        // s and 1320–1440 s.
        val classified = chapters.mapIndexed { index, chapter ->
            val endMs = if (index + 1 < chapters.size) {
                chapters[index + 1].startMs
            } else {
                durationMs
            }
            ClassifiedChapter(chapter, endMs, classifyTitle(chapter.title))
        }

        // A bare "Intro" chapter is dropped when any chapter is an explicit opening and is
        // promoted to an opening otherwise, so it only produces an interval when no opening
        // exists.
        val reconciled = if (classified.any { it.type == ChapterType.OPENING }) {
            classified.map { if (it.type == ChapterType.INTRO) it.copy(type = null) else it }
        } else {
            classified.map { if (it.type == ChapterType.INTRO) it.copy(type = ChapterType.OPENING) else it }
        }

        return reconciled.mapNotNull { item ->
            val type = item.type ?: return@mapNotNull null
            // Post-credits chapters are recognised so they get their own label, but they are never
            // emitted.
            if (type == ChapterType.POST_CREDITS) return@mapNotNull null
            val startSec = item.chapter.startMs / 1000.0
            val endSec = item.endMs / 1000.0
            // Both bounds are inclusive: a 5.0 s or 240.0 s chapter is kept, while 4.9 s or 240.1
            // s is dropped, as is the 85–1320 s span in the example above.
            if (endSec - startSec < MIN_DURATION_SEC) return@mapNotNull null
            if (endSec - startSec > MAX_DURATION_SEC) return@mapNotNull null
            SkipInterval(
                startTime = startSec,
                endTime = endSec,
                type = type.skipIntervalType,
                provider = PROVIDER
            )
        }
    }

    /**
     * The checks run in order, so the first match wins. The post-credits search is unanchored and
     * runs first; the rest must match the whole title. Examples: "OP 2" and "Opening Theme" give
     * OPENING, "ED" and "End Credits" give ENDING, "Previously on Foo" gives RECAP, and "Intro"
     * gives INTRO.
     */
    private fun classifyTitle(title: String?): ChapterType? {
        if (title.isNullOrBlank()) return null
        return when {
            POST_CREDITS_PATTERN.containsMatchIn(title) -> ChapterType.POST_CREDITS
            OPENING_PATTERN.matches(title) -> ChapterType.OPENING
            ENDING_PATTERN.matches(title) -> ChapterType.ENDING
            CREDITS_PATTERN.matches(title) -> ChapterType.ENDING
            RECAP_PATTERN.matches(title) -> ChapterType.RECAP
            INTRO_PATTERN.matches(title) -> ChapterType.INTRO
            else -> null
        }
    }

    private val OPENING_PATTERN = Regex(
        "^\\s*(op(ening)?)(\\s*(credits|theme))?\\s*\\d*\\s*$",
        RegexOption.IGNORE_CASE
    )
    private val ENDING_PATTERN = Regex(
        "^\\s*(ed|ending)(\\s*(credits|theme))?\\s*\\d*\\s*$",
        RegexOption.IGNORE_CASE
    )
    private val CREDITS_PATTERN = Regex(
        "^\\s*(end|closing)?\\s*credits\\s*$",
        RegexOption.IGNORE_CASE
    )
    private val RECAP_PATTERN = Regex(
        "^\\s*(recap|previously(\\s+on.*)?)\\s*$",
        RegexOption.IGNORE_CASE
    )
    private val INTRO_PATTERN = Regex(
        "^\\s*intro\\s*$",
        RegexOption.IGNORE_CASE
    )
    private val POST_CREDITS_PATTERN = Regex(
        "(post|mid|after)[\\s-]credits",
        RegexOption.IGNORE_CASE
    )

    /**
     * endMs is the derived chapter end from fromChapters, and type is null when the title matched
     * no pattern or the chapter was removed during intro reconciliation.
     */
    private data class ClassifiedChapter(
        val chapter: PlayerChapter,
        val endMs: Long,
        val type: ChapterType?,
    )
}
