/*
 * Binds a series id, season and episode into a callable that passes them, with the given session,
 * to the provider's findEpisode.
 */
package com.sysalin.tv.data.mediaserver

internal class MatchEpisodeLambda(
    private val seriesId: String,
    private val season: Int,
    private val episode: Int,
) : suspend (ServerProvider, ServerSession) -> ServerEpisode? {
    override suspend fun invoke(provider: ServerProvider, session: ServerSession): ServerEpisode? =
        provider.findEpisode(session, seriesId, season, episode)
}
