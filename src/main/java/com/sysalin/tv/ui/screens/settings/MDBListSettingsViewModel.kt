package com.sysalin.tv.ui.screens.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sysalin.tv.data.local.MDBListSettingsDataStore
import com.sysalin.tv.data.mdblist.MdbListAuthStore
import com.sysalin.tv.data.remote.api.MDBListApi
import com.sysalin.tv.domain.model.MDBListSettings
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * The MDBList ratings screen: the API key the ratings are fetched with while the profile is not
 * signed in to MDBList, and the order the rating sources are shown in.
 */
@HiltViewModel
class MDBListSettingsViewModel @Inject constructor(
    private val mdbListSettingsDataStore: MDBListSettingsDataStore,
    private val mdbListApi: MDBListApi,
    private val mdbListAuthStore: MdbListAuthStore,
) : ViewModel() {

    val apiKey: StateFlow<String> = mdbListSettingsDataStore.apiKey.stateIn(viewModelScope, SharingStarted.Eagerly, "")

    val ratingOrder: StateFlow<List<String>> = mdbListSettingsDataStore.ratingOrder
        .stateIn(viewModelScope, SharingStarted.Eagerly, MDBListSettings.DEFAULT_RATING_ORDER)

    val showOnHero: StateFlow<Boolean> = mdbListSettingsDataStore.showOnHero.stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /** Signed in, the account's ratings are used and the key is not needed. */
    val signedIn: StateFlow<Boolean> = mdbListAuthStore.state.map { it.isAuthenticated }
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    private val _keyRefused = MutableStateFlow(false)

    /** MDBList refused the key of the last save. */
    val keyRefused: StateFlow<Boolean> = _keyRefused.asStateFlow()

    /**
     * Stores [order], [showOnHero] and [key] (blank clears it); a key MDBList does not accept for its account
     * is not stored, and [onSaved] runs only when both are.
     */
    fun save(key: String, order: List<String>, showOnHero: Boolean, onSaved: () -> Unit) {
        viewModelScope.launch {
            val accepted = key.isBlank() || try {
                mdbListApi.getUser(key).isSuccessful
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                false
            }
            _keyRefused.value = !accepted
            if (!accepted) return@launch
            mdbListSettingsDataStore.setApiKey(key)
            mdbListSettingsDataStore.setRatingOrder(order)
            mdbListSettingsDataStore.setShowOnHero(showOnHero)
            onSaved()
        }
    }
}
