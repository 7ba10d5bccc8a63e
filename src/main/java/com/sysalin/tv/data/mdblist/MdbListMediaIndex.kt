package com.sysalin.tv.data.mdblist

/**
 * Finds one title under any of its ids. Media added with an id another entry already has are
 * merged into it, so a title named by its IMDb id in one place and by its TMDB id in another ends
 * up as one media with both ids. Movies and shows are indexed apart (episodes count as shows).
 */
class MdbListMediaIndex(snapshot: MdbListSyncSnapshot? = null) {
    private val byAlias = HashMap<String, MdbListMedia>()

    init {
        snapshot?.let { s ->
            s.watched.forEach { add(it.type, it.media) }
            s.playback.forEach { add(it.type, it.media) }
            s.dropped.forEach { add(it.type, it.media) }
        }
    }

    fun add(type: MdbListItemType, media: MdbListMedia) {
        val kind = type.mediaType
        var merged = media
        media.ids.aliases().mapNotNull { byAlias[key(kind, it)] }.distinct().forEach { known ->
            merged = MdbListMedia(
                ids = merged.ids.mergedWith(known.ids),
                title = merged.title ?: known.title,
                year = merged.year ?: known.year,
            )
        }
        // A merge can join entries found under different aliases; every alias of each now points
        // to the merged media.
        merged.ids.aliases().forEach { byAlias[key(kind, it)] = merged }
    }

    /** The known media sharing an id with [ids], or a media of just those ids. */
    fun resolve(type: MdbListItemType, ids: MdbListIds): MdbListMedia {
        val kind = type.mediaType
        return ids.aliases().firstNotNullOfOrNull { byAlias[key(kind, it)] } ?: MdbListMedia(ids)
    }

    /** The show known under the content id, if any. */
    internal fun find(type: MdbListItemType, contentId: String): MdbListMedia? =
        byAlias[key(type.mediaType, contentId.trim().lowercase().let { if (it.startsWith("tt")) it else contentId.trim() })]

    /** Every alias of each known title of [type], keyed by each of its aliases. */
    internal fun siblings(type: MdbListItemType): Map<String, Set<String>> {
        val prefix = "${type.mediaType.wireValue}|"
        return byAlias.entries
            .filter { it.key.startsWith(prefix) }
            .associate { (key, media) -> key.removePrefix(prefix) to media.ids.aliases().toSet() }
    }

    private fun key(kind: MdbListItemType, alias: String) = "${kind.wireValue}|$alias"
}
