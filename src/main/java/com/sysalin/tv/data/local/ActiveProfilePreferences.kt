package com.sysalin.tv.data.local

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import com.sysalin.tv.core.profile.ProfileManager
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map

/** The feature file of whichever profile is active, switching files when the profile changes. */
@OptIn(ExperimentalCoroutinesApi::class)
internal fun ProfileDataStoreFactory.activeProfileData(
    profileManager: ProfileManager,
    feature: String,
): Flow<Preferences> = profileManager.activeProfileId.flatMapLatest { get(it, feature).data }

/** Edits the feature file of the profile active at the time of the call. */
internal suspend fun ProfileDataStoreFactory.editActiveProfile(
    profileManager: ProfileManager,
    feature: String,
    transform: suspend (MutablePreferences) -> Unit,
): Preferences = get(profileManager.activeProfileId.value, feature).edit(transform)

/** The key's value, or [default] while it is absent. */
internal fun <T> Flow<Preferences>.valueOf(key: Preferences.Key<T>, default: T): Flow<T> =
    map { it[key] ?: default }.distinctUntilChanged()

/** The enum entry stored by name; an absent or unknown name gives [default]. */
internal inline fun <reified E : Enum<E>> Flow<Preferences>.enumOf(key: Preferences.Key<String>, default: E): Flow<E> =
    map { prefs -> prefs[key]?.let { raw -> enumValues<E>().firstOrNull { it.name == raw } } ?: default }
        .distinctUntilChanged()
