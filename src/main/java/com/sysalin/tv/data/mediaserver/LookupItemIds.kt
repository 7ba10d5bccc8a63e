/*
 * Awaits the lookup's item IDs, calling onAnswered only if the await returns normally.
 */
package com.sysalin.tv.data.mediaserver

internal suspend fun ServerMatcher.TitleLookup.lookupItemIds(onAnswered: () -> Unit): List<String> =
    result.await().also { onAnswered() }
