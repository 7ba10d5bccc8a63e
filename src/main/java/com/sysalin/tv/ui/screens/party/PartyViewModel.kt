/*
 * Exposes the injected PartyRepository publicly so composables read its state flows directly.
 */
package com.sysalin.tv.ui.screens.party

import androidx.lifecycle.ViewModel
import com.sysalin.tv.core.party.PartyRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class PartyViewModel @Inject constructor(
    val party: PartyRepository,
) : ViewModel()
