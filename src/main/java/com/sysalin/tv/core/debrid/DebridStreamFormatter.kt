package com.sysalin.tv.core.debrid

import com.sysalin.tv.domain.model.DebridSettings
import com.sysalin.tv.domain.model.Stream
import com.sysalin.tv.domain.model.StreamDebridCacheState
import javax.inject.Inject
import javax.inject.Singleton

/** Formats how debrid streams are shown, through [templateEngine]. */
@Singleton
class DebridStreamFormatter @Inject constructor(
    private val templateEngine: DebridStreamTemplateEngine,
) {
    /**
     * [stream] named and described after the profile's templates, whose keys are name, title,
     * addon, filename, size, provider (the account holding it) and cached ("cached" when it does).
     */
    fun format(stream: Stream, settings: DebridSettings): Stream {
        val cache = stream.debridCacheStatus
        val values = mapOf(
            "name" to stream.name,
            "title" to stream.title,
            "addon" to stream.addonName,
            "filename" to (cache?.cachedName ?: stream.behaviorHints?.filename),
            "size" to stream.size,
            "provider" to cache?.provider,
            "cached" to "cached".takeIf { cache?.state == StreamDebridCacheState.CACHED },
        )
        return stream.copy(
            name = templateEngine.render(settings.streamNameTemplate, values) ?: stream.name,
            description = templateEngine.render(settings.streamDescriptionTemplate, values) ?: stream.description,
        )
    }
}
