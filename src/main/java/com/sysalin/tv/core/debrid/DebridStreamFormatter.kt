package com.sysalin.tv.core.debrid

import javax.inject.Inject
import javax.inject.Singleton

/** Formats how debrid streams are shown, through [templateEngine]. */
@Singleton
class DebridStreamFormatter @Inject constructor(
    private val templateEngine: DebridStreamTemplateEngine,
)
