package com.sysalin.tv.kinohub

import java.time.LocalDate
import java.util.Locale

/**
 * Sorts a person's credits into role groups for display, keeping work without a
 * release date (or with a future one) apart from released work.
 */
object KinoHubFilmography {

    /** Group kinds; [OTHER] follows the role groups and [UPCOMING] comes last. */
    enum class Role { DIRECTOR, WRITER, PRODUCER, EXEC_PRODUCER, ACTOR, OTHER, UPCOMING }

    /**
     * One credit with its role and release date; [key] is used to drop duplicates
     * within a group.
     */
    data class Entry<T>(
        val key: String,
        val date: LocalDate?,
        val isTv: Boolean,
        val role: Role,
        val item: T,
    )

    /**
     * Maps a credit's job and department to a role. A missing job counts as acting;
     * thank-you credits return null.
     */
    fun roleOf(job: String?, department: String?): Role? {
        if (job == null) return Role.ACTOR

        val j = job.trim().lowercase()
        val dept = department?.trim()?.lowercase()

        /**
         * This drops both "thanks" and variants such as "special thanks"; callers should skip null
         * roles.
         */
        if (j == "thanks" || j.endsWith(" thanks")) return null

        return when {
            j == "director" || j == "co-director" -> Role.DIRECTOR

            // Branch order decides overlaps: a director credit in the writing department stays
            // DIRECTOR, and any writing-department job beats the producer checks.
            dept == "writing" || j in WRITING_JOBS -> Role.WRITER

            j == "executive producer" || j == "co-executive producer" -> Role.EXEC_PRODUCER

            j == "producer" || j == "co-producer" -> Role.PRODUCER

            else -> Role.OTHER
        }
    }

    /**
     * Group structure:
     * released work by role, OTHER after the role groups, if any;
     * everything without a date or dated after [today] goes into one final UPCOMING group.
     *
     * Within a role group films come before TV, each newest first; duplicates by key
     * are dropped. The role matching [section] floats to the top, then larger groups,
     * then the enum order. In UPCOMING dated entries come first, earliest first.
     */
    fun <T> group(entries: List<Entry<T>>, section: String?, today: LocalDate): List<Pair<Role, List<T>>> {
        // An entry dated today counts as released; a missing date always goes to the announced
        // side.
        val (released, announced) = entries.partition { it.date != null && !it.date.isAfter(today) }
        // distinctBy keeps the first entry per key in input order, before sorting; the same key
        // may still appear under two roles.
        val byRole = released.groupBy { it.role }.mapValues { (_, r) ->
            r.distinctBy { it.key }.sortedWith(compareBy<Entry<T>> { it.isTv }.thenByDescending { it.date })
        }

        // "production" maps only to PRODUCER, so executive producer credits never float to the
        // top.
        val sectionRole = when (section?.trim()?.lowercase()) {
            "acting" -> Role.ACTOR
            "directing" -> Role.DIRECTOR
            "writing" -> Role.WRITER
            "production" -> Role.PRODUCER
            else -> null
        }
        // OTHER is left out here so it follows every role group however large it is; equal sizes
        // fall back to enum order.
        val ordered = byRole.keys.filter { it != Role.OTHER }.sortedWith(
            compareByDescending<Role> { it == sectionRole }
                .thenByDescending { byRole.getValue(it).size }
                .thenBy { it.ordinal },
        )

        val result = ArrayList<Pair<Role, List<T>>>()
        for (role in ordered) result.add(role to byRole.getValue(role).map { it.item })
        byRole[Role.OTHER]?.let { result.add(Role.OTHER to it.map { e -> e.item }) }

        // Undated entries sort after dated ones; the stable sort keeps their input order among
        // themselves.
        val upcoming = announced.distinctBy { it.key }.sortedWith(
            compareBy<Entry<T>> { it.date == null }.thenBy { it.date },
        )
        if (upcoming.isNotEmpty()) result.add(Role.UPCOMING to upcoming.map { it.item })
        return result
    }

    /**
     * Parses the first ten characters as an ISO date, so a trailing time is ignored;
     * null if the text is missing, too short or not a valid date.
     */
    fun parseDate(raw: String?): LocalDate? {
        val d = raw?.take(10) ?: return null
        // Without this check a short string would reach LocalDate.parse and be rejected only
        // through the caught exception.
        if (d.length != 10) return null
        return runCatching { LocalDate.parse(d) }.getOrNull()
    }

    fun label(role: Role): String = when (role) {
        Role.DIRECTOR -> KinoHubStreamLabels.pick("Режиссёр", "Режисер", "Director")
        Role.WRITER -> KinoHubStreamLabels.pick("Сценарист", "Сценарист", "Writer")
        Role.PRODUCER -> KinoHubStreamLabels.pick("Продюсер", "Продюсер", "Producer")
        Role.EXEC_PRODUCER -> KinoHubStreamLabels.pick(
            "Исполнительный продюсер",
            "Виконавчий продюсер",
            "Executive producer",
        )
        Role.ACTOR -> KinoHubStreamLabels.pick("Роли и появления", "Ролі та появи", "Acting and appearances")
        Role.OTHER -> KinoHubStreamLabels.pick("Другие работы", "Інші роботи", "Other work")
        Role.UPCOMING -> KinoHubStreamLabels.pick("Скоро и без даты", "Незабаром і без дати", "Upcoming and undated")
    }

    private val WRITING_JOBS = setOf(
        "writer", "screenplay", "story", "original story", "teleplay",
        "novel", "characters", "author", "book", "comic book", "idea",
    )
}
