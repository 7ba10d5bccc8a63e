package com.sysalin.tv.core.auth

import android.content.Context
import androidx.datastore.preferences.core.edit
import com.sysalin.tv.core.profile.ProfileScopedCredentialStore
import com.sysalin.tv.core.sync.androidtv.AndroidTvChannelManager
import com.sysalin.tv.data.local.ProfileDataStore
import com.sysalin.tv.data.local.ProfileDataStoreFactory
import com.sysalin.tv.data.local.ProfileLockStateDataStore
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.first

/**
 * Takes an account's data off the device when the account leaves it: the profile list (back to
 * the primary profile alone), every per-profile feature file, the credentials the profile-scoped
 * stores keep, the PIN lock states and the TV home channels showing the account's titles.
 */
@Singleton
class AccountLocalDataResetService @Inject constructor(
    @ApplicationContext private val context: Context,
    private val profileDataStoreFactory: ProfileDataStoreFactory,
    private val profileDataStore: ProfileDataStore,
    private val profileLockStateDataStore: ProfileLockStateDataStore,
    private val credentialStores: Set<@JvmSuppressWildcards ProfileScopedCredentialStore>,
    private val androidTvChannelManager: AndroidTvChannelManager,
) {
    suspend fun resetLocalAccountData() {
        val files = storedProfileFiles()
        val profileIds = (profileDataStore.profiles.first().map { it.id } +
            files.map { it.first } + ProfileDataStore.PRIMARY_PROFILE_ID).toSortedSet()
        profileIds.forEach { profileId ->
            credentialStores.forEach { it.clearProfile(profileId) }
        }
        // Files are emptied through the factory, which holds the one open instance of each.
        files.forEach { (profileId, feature) ->
            profileDataStoreFactory.get(profileId, feature).edit { it.clear() }
        }
        profileDataStore.setActiveProfileId(ProfileDataStore.PRIMARY_PROFILE_ID)
        profileDataStore.saveProfiles(emptyList())
        profileLockStateDataStore.clearAll()
        androidTvChannelManager.deleteAllChannels()
    }

    /** (profile id, feature) of every per-profile file on disk, named "profile_<id>_<feature>". */
    private fun storedProfileFiles(): List<Pair<Int, String>> =
        File(context.filesDir, DATASTORE_DIR).listFiles().orEmpty()
            .map { it.name }
            .filter { it.startsWith(PREFIX) && it.endsWith(FILE_SUFFIX) }
            .mapNotNull { name ->
                val rest = name.removePrefix(PREFIX).removeSuffix(FILE_SUFFIX)
                val id = rest.substringBefore('_').toIntOrNull() ?: return@mapNotNull null
                val feature = rest.substringAfter('_', "")
                if (feature.isEmpty()) null else id to feature
            }

    private companion object {
        const val DATASTORE_DIR = "datastore"
        const val PREFIX = "profile_"
        const val FILE_SUFFIX = ".preferences_pb"
    }
}
