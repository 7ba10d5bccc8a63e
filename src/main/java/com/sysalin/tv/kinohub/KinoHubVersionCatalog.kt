/*
 * Normalizes studio spellings across version specs, then supports faceted filtering over them,
 * where each spec yields a set of values per facet and UNKNOWN stands for missing data. options
 * counts one facet's values among the indices that pass every other active filter, so the facet's
 * own choice does not hide its alternatives. apply keeps the indices that pass all filters and
 * orders them. Specs are addressed by index into the specs list, so the same list must back both
 * indices and lookups.
 */
package com.sysalin.tv.kinohub

import kotlin.math.abs

object KinoHubVersionCatalog {

    const val UNKNOWN = "?"
    /**
     * Binary gigabyte, so sizeBand thresholds are in GiB.
     */
    private const val GB = 1_073_741_824.0

    /**
     * Filter values for the studio facet must be in this trimmed, lowercased form to match
     * values().
     */
    fun studioKey(name: String) = name.trim().lowercase()

    /**
     * A studio field may join several studios with " / "; a null field yields an empty list.
     */
    private fun canonStudiosParts(s: String?) =
        s?.split(" / ")?.map { it.trim() }?.filter { it.isNotEmpty() } ?: emptyList()

    // Merges rare studio spellings into a much more frequent one that is a single edit away,
    // using the most common original spelling of the target as its display form.
    fun canonStudios(specs: List<KinoHubVersionSpec.Spec>): List<KinoHubVersionSpec.Spec> {
        val counts = HashMap<String, Int>()
        val variants = HashMap<String, HashMap<String, Int>>()
        for (sp in specs) for (v in sp.voices) for (n in canonStudiosParts(v.studio)) {
            val k = studioKey(n)
            counts[k] = (counts[k] ?: 0) + 1
            variants.getOrPut(k) { HashMap() }.merge(n, 1, Int::plus)
        }
        // Descending frequency makes firstOrNull pick the most frequent qualifying target.
        // Example: key "abcdefg" seen 2 times and "abcdefh" seen 6 times gives 6 >= 3*2 with one
        // substitution, so the first is aliased to the second.
        val keys = counts.keys.sortedByDescending { counts.getValue(it) }
        val alias = HashMap<String, String>()
        for (k in keys) {
            // Keys shorter than six characters are neither aliased nor used as targets.
            if (k.length < 6) continue
            val c =
                keys.firstOrNull { o -> o != k && o.length >= 6 && counts.getValue(o) >= 3 * counts.getValue(k) && oneEdit(k, o) }
                    ?: continue
            alias[k] = c
        }
        if (alias.isEmpty()) return specs
        val rep = alias.values.toSet().associateWith { variants.getValue(it).maxBy { e -> e.value }.key }
        // Returns the original string untouched when none of its parts is aliased; otherwise it
        // rebuilds the string with " / " separators.
        fun fix(which: String?) = which?.let { w ->
            if (canonStudiosParts(w).none { alias.containsKey(studioKey(it)) }) w
            else canonStudiosParts(w).joinToString(" / ") { p -> alias[studioKey(p)]?.let { rep.getValue(it) } ?: p }
        }
        // Specs with no aliased studio are returned as the same instance.
        return specs.map { sp ->
            if (sp.voices.none { v -> canonStudiosParts(v.studio).any { alias.containsKey(studioKey(it)) } }) sp
            else sp.copy(voices = sp.voices.map { it.copy(studio = fix(it.studio)) })
        }
    }

    // True when the strings differ by exactly one insertion, deletion or substitution.
    private fun oneEdit(a: String, b: String): Boolean {
        if (a == b || abs(a.length - b.length) > 1) return false
        val (s, l) = if (a.length <= b.length) a to b else b to a
        var i = 0; var j = 0; var diff = 0
        while (i < s.length && j < l.length) {
            if (s[i] != l[j]) {
                if (++diff > 1) return false
                // Equal lengths mean a substitution, so both indices advance. Otherwise the extra
                // character in the longer string is skipped. Example: "abc" vs "abxc" skips the x
                // at j=2 and then matches.
                if (s.length == l.length) i++
                j++
            } else { i++; j++ }
        }
        // Trailing characters count as edits; "abc" vs "abcd" ends with j=3, adding 1.
        diff += (l.length - j) + (s.length - i)
        return diff == 1
    }

    enum class SizeBand { UNDER_10, FROM_10_TO_30, OVER_30 }

    /**
     * Below 10 is UNDER_10, 10 through 30 inclusive is FROM_10_TO_30, and anything above is
     * OVER_30. Null bytes give null, which values() shows as UNKNOWN.
     */
    fun sizeBand(bytes: Long?): SizeBand? =
        bytes?.let { b -> val g=b/GB; when { g<10 -> SizeBand.UNDER_10; g<=30 -> SizeBand.FROM_10_TO_30; else -> SizeBand.OVER_30 } }

    enum class Facet { STUDIO, RANGE, CODEC, SIZE, SOURCE }

    data class Filters(
        val studio: String? = null,
        val range: String? = null,
        val codec: String? = null,
        val size: SizeBand? = null,
        val source: String? = null
    ) {
        val active get() = listOf(studio, range, codec, size, source).any { it != null }
        operator fun get(f: Facet) = when (f) {
            Facet.STUDIO -> studio; Facet.RANGE -> range; Facet.CODEC -> codec
            // SIZE is exposed by enum name so get, with and values() share one string form.
            Facet.SIZE -> size?.name; Facet.SOURCE -> source
        }
        fun with(f: Facet, value: String?) = when (f) {
            Facet.STUDIO -> copy(studio = value); Facet.RANGE -> copy(range = value)
            // valueOf throws on a name that is not a SizeBand.
            Facet.CODEC -> copy(codec = value); Facet.SIZE -> copy(size = value?.let { SizeBand.valueOf(it) })
            Facet.SOURCE -> copy(source = value)
        }
    }

    data class Option(val value: String, val count: Int, val label: String = value)

    fun values(s: KinoHubVersionSpec.Spec, f: Facet): Set<String> = when (f) {
        /**
         * Keys the whole studio string without splitting on " / "; a spec with no studio gets
         * UNKNOWN.
         */
        Facet.STUDIO -> s.voices.mapNotNull { it.studio?.let(::studioKey) }.toSet().ifEmpty { setOf(UNKNOWN) }
        Facet.RANGE -> setOf(s.range.value ?: UNKNOWN)
        Facet.CODEC -> setOf(s.codec.value ?: UNKNOWN)
        Facet.SIZE -> setOf(sizeBand(s.sizeBytes)?.name ?: UNKNOWN)
        Facet.SOURCE -> setOf(s.source ?: UNKNOWN)
    }

    private fun matches(s: KinoHubVersionSpec.Spec, f: Filters, except: Facet? = null) =
        Facet.values().all { it == except || f[it]?.let { v -> v in values(s, it) } ?: true }

    fun options(
        specs: List<KinoHubVersionSpec.Spec>, indices: List<Int>, filters: Filters, facet: Facet
    ): List<Option> {
        val pool = indices.filter { matches(specs[it], filters, except = facet) }
        val counts = pool.flatMap { values(specs[it], facet) }.groupingBy { it }.eachCount()
        val bandOrder = if (facet == Facet.SIZE) SizeBand.values().map { b -> b.name } else null
        val studioLabel = if (facet == Facet.STUDIO) {
            // Labels come from all indices, not only the pool, using each key's most frequent raw
            // spelling.
            indices.flatMap { specs[it].voices.mapNotNull { v -> v.studio } }.groupingBy { it }.eachCount()
                .entries.groupBy { studioKey(it.key) }
                .mapValues { (_, g) -> g.maxBy { e -> e.value }.key }
        } else emptyMap()
        return counts.entries
            .sortedWith(compareBy({ it.key == UNKNOWN }, { bandOrder?.indexOf(it.key) ?: 0 }, { -it.value }, { it.key }))
            .map { Option(it.key, it.value, studioLabel[it.key] ?: it.key) }
    }

    enum class Sort { BEST, QUALITY, SEEDERS }

    fun apply(
        specs: List<KinoHubVersionSpec.Spec>, indices: List<Int>, filters: Filters, sort: Sort
    ): List<Int> {
        val idx = indices.filter { matches(specs[it], filters) }
        return when (sort) {
            // BEST keeps the caller's index order.
            Sort.BEST -> idx
            Sort.QUALITY -> idx.sortedWith(
                compareByDescending<Int> { KinoHubVersionSpec.pictureScore(specs[it]) }
                    .thenByDescending { specs[it].seeders ?: -1 }
            )
            Sort.SEEDERS -> idx.sortedByDescending { specs[it].seeders ?: -1 }
        }
    }
}
