package com.sysalin.tv.core.debrid

import javax.inject.Inject
import javax.inject.Singleton

/** Fills the name and description templates of debrid streams (see [DebridStreamFormatter]). */
@Singleton
class DebridStreamTemplateEngine @Inject constructor()
