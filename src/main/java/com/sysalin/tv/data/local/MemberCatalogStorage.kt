package com.sysalin.tv.data.local

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/** The member avatar and background catalogs as last downloaded. */
@Singleton
class MemberCatalogStorage @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    private val preferences get() = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /** The avatar catalog's rows as the backend last gave them (JSON), or null before the first download. */
    fun avatarCatalog(): String? = preferences.getString(KEY_AVATAR_CATALOG, null)

    fun saveAvatarCatalog(body: String) = preferences.edit().putString(KEY_AVATAR_CATALOG, body).apply()

    private companion object {
        const val PREFS_NAME = "member_catalogs"
        const val KEY_AVATAR_CATALOG = "avatar_catalog"
    }
}
