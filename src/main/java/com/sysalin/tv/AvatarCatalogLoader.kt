/*
 * Loads the avatar catalog into Compose state, falling back to an empty list when the repository
 * call throws.
 */
package com.sysalin.tv

import androidx.compose.runtime.MutableState
import com.sysalin.tv.data.remote.supabase.AvatarCatalogItem

suspend fun MainActivity.loadAvatarCatalog(
    hasProfileAvatarAccess: Boolean,
    avatarCatalog: MutableState<List<AvatarCatalogItem>>
) {
    avatarCatalog.value = runCatching {
        avatarRepository.getAvatarCatalog(hasProfileAvatarAccess)
    }.getOrDefault(emptyList())
}
