/*
 * Suspends until the build's result completes and returns its library index.
 */
package com.sysalin.tv.data.mediaserver

internal suspend fun ServerMatcher.IndexBuild.awaitIndex(): LibraryIndex = result.await()
