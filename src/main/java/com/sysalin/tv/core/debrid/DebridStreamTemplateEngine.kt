package com.sysalin.tv.core.debrid

import javax.inject.Inject
import javax.inject.Singleton

/** Fills the name and description templates of debrid streams (see [DebridStreamFormatter]). */
@Singleton
class DebridStreamTemplateEngine @Inject constructor() {
    /**
     * [template] with each `{key}` replaced by the value [values] gives it ("" for none); null
     * for a blank template, which keeps the stream's own text.
     */
    fun render(template: String, values: Map<String, String?>): String? {
        if (template.isBlank()) return null
        return PLACEHOLDER.replace(template) { values[it.groupValues[1]].orEmpty() }.trim()
    }

    private companion object {
        val PLACEHOLDER = Regex("""\{(\w+)\}""")
    }
}
