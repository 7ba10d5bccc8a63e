/*
 * Turns a positive hero token into a hero focus restore. It records the target through
 * markHeroRestore, then bumps restoreFocusToken so code watching that counter runs its restore
 * pass.
 */
package com.sysalin.tv.ui.screens.detail

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.lifecycle.LifecycleOwner

internal suspend fun heroRestoreFocus(
    heroRestoreToken: Int,
    lifecycleOwner: LifecycleOwner,
    restoreOnNextResume: MutableState<Boolean>,
    pendingRestoreType: MutableState<RestoreTarget?>,
    pendingRestoreEpisodeId: MutableState<String?>,
    pendingRestoreCastPersonId: MutableState<Int?>,
    pendingRestoreMoreLikeItemId: MutableState<String?>,
    pendingRestoreCollectionItemId: MutableState<String?>,
    pendingRestoreCompanyId: MutableState<Int?>,
    restoreFocusToken: MutableIntState
) {
    // A zero or negative token means no hero restore was asked for, so nothing is marked and the
    // counter stays the same.
    if (heroRestoreToken <= 0) {
        return
    }
    markHeroRestore(
        lifecycleOwner = lifecycleOwner,
        restoreOnNextResume = restoreOnNextResume,
        pendingRestoreType = pendingRestoreType,
        pendingRestoreEpisodeId = pendingRestoreEpisodeId,
        pendingRestoreCastPersonId = pendingRestoreCastPersonId,
        pendingRestoreMoreLikeItemId = pendingRestoreMoreLikeItemId,
        pendingRestoreCollectionItemId = pendingRestoreCollectionItemId,
        pendingRestoreCompanyId = pendingRestoreCompanyId
    )
    // Incrementing gives a fresh value each time, so 3 becomes 4 and a repeated request still
    // counts as a change.
    restoreFocusToken.intValue = restoreFocusToken.intValue + 1
}
