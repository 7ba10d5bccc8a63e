package com.sysalin.tv

import android.content.Context

/**
 * The app language tag chosen in settings, kept in memory for code that builds labels and request
 * headers without waiting on a store. "__UNSET__" until [load] has read the saved choice.
 */
object LocaleCache {
    @Volatile
    var localeTag: String = "__UNSET__"

    /** Reads the saved tag (shared preferences "app_locale", key "locale_tag"). */
    fun load(context: Context) {
        localeTag = context.getSharedPreferences("app_locale", Context.MODE_PRIVATE)
            .getString("locale_tag", null) ?: "__UNSET__"
    }

    /** Saves [tag] where [load] reads it, or removes it for null (the system language), and keeps it. */
    fun save(context: Context, tag: String?) {
        val prefs = context.getSharedPreferences("app_locale", Context.MODE_PRIVATE).edit()
        if (tag == null) prefs.remove("locale_tag") else prefs.putString("locale_tag", tag)
        prefs.apply()
        localeTag = tag ?: "__UNSET__"
    }
}
