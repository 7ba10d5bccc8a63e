/*
 * Stores each profile's media-server data as a string through ProtectedProfilePreferences under a
 * fixed store name and key. Read, write and clear pass straight through to it.
 */
package com.sysalin.tv.data.mediaserver

import android.content.Context
import com.sysalin.tv.core.profile.ProtectedProfilePreferences
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class AndroidServerPersistence @Inject constructor(
    @ApplicationContext context: Context,
) : ServerPersistence {
    private val preferences = ProtectedProfilePreferences(
        context,
        "media_servers",
        "com.sysalin.tv.mediaservers.v1",
    )

    override fun read(profileId: Int): String? = preferences.read(profileId)

    override fun write(profileId: Int, value: String) {
        preferences.write(profileId, value)
    }

    /**
     * Only clear declares IOException, so Java callers must handle it there.
     */
    @Throws(IOException::class)
    override fun clear() {
        preferences.clear()
    }
}
