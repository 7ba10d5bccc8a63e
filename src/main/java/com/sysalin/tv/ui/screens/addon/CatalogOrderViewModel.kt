package com.sysalin.tv.ui.screens.addon

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sysalin.tv.core.sync.HomeCatalogSettingsSyncService
import com.sysalin.tv.data.local.CollectionsDataStore
import com.sysalin.tv.data.local.LayoutPreferenceDataStore
import com.sysalin.tv.data.mediaserver.ServerCatalog
import com.sysalin.tv.domain.model.catalogRowLegacyKey
import com.sysalin.tv.domain.model.catalogsInOrder
import com.sysalin.tv.domain.model.enabledAddons
import com.sysalin.tv.domain.repository.AddonRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/** One Home row in the catalog order list: a collection folder or an addon catalog. */
data class CatalogOrderItem(
    /** The key Home settings store it under ("collection_<id>" or "addonId_type_catalogId"). */
    val key: String,
    val title: String,
    /** The addon (or media server) it comes from; null for a collection. */
    val addonBaseUrl: String?,
    val addonName: String?,
    val enabled: Boolean,
)

/**
 * Which Home rows show and in what order. Collections come first; addon catalogs follow the
 * addon order, so moving a catalog past another addon's catalog moves its addon (within an addon,
 * the catalog order the user set). A row is hidden
 * through the disabled Home catalog keys, which are synced.
 */
@HiltViewModel
class CatalogOrderViewModel @Inject constructor(
    private val addonRepository: AddonRepository,
    private val collectionsDataStore: CollectionsDataStore,
    private val layoutPreferenceDataStore: LayoutPreferenceDataStore,
    private val homeCatalogSettingsSyncService: HomeCatalogSettingsSyncService,
    private val serverCatalog: ServerCatalog,
) : ViewModel() {

    /** Null until the lists are read. */
    val items: StateFlow<List<CatalogOrderItem>?> = combine(
        addonRepository.getInstalledAddons(),
        serverCatalog.getAddons(),
        collectionsDataStore.collections,
        layoutPreferenceDataStore.disabledHomeCatalogKeys,
        layoutPreferenceDataStore.homeCatalogOrder,
    ) { addons, servers, collections, disabled, order ->
        val disabledSet = disabled.toSet()
        collections.map { folder ->
            val key = COLLECTION_KEY_PREFIX + folder.id
            CatalogOrderItem(key, folder.title, null, null, key !in disabledSet)
        } + (addons.enabledAddons() + servers).flatMap { addon ->
            addon.catalogsInOrder(order).filter { catalog -> catalog.extra.none { it.isRequired } }.map { catalog ->
                val key = catalogRowLegacyKey(addon.id, catalog.apiType, catalog.id)
                CatalogOrderItem(key, catalog.name, addon.baseUrl, addon.displayName, key !in disabledSet)
            }
        }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    fun setEnabled(key: String, enabled: Boolean) {
        viewModelScope.launch {
            val disabled = layoutPreferenceDataStore.disabledHomeCatalogKeys.first()
            val next = if (enabled) disabled - key else (disabled + key).distinct()
            if (next == disabled) return@launch
            layoutPreferenceDataStore.setDisabledHomeCatalogKeys(next)
            homeCatalogSettingsSyncService.triggerPush()
        }
    }

    fun moveUp(key: String) = moveAddonOf(key, -1)

    fun moveDown(key: String) = moveAddonOf(key, 1)

    /**
     * Moves the catalog's addon one place, when the neighbouring row is another installed addon's;
     * next to a catalog of the same addon, the two catalogs change places.
     */
    private fun moveAddonOf(key: String, by: Int) {
        val list = items.value ?: return
        val index = list.indexOfFirst { it.key == key }
        val item = list.getOrNull(index) ?: return
        val neighbour = list.getOrNull(index + by) ?: return
        val from = item.addonBaseUrl ?: return
        val to = neighbour.addonBaseUrl ?: return
        if (from == to) {
            val keys = list.map { it.key }.toMutableList().apply { add(index + by, removeAt(index)) }
            viewModelScope.launch { layoutPreferenceDataStore.setHomeCatalogOrder(keys) }
            return
        }
        viewModelScope.launch {
            val urls = addonRepository.getInstalledAddons().first().map { it.baseUrl }
            val fromIndex = urls.indexOf(from)
            val toIndex = urls.indexOf(to)
            if (fromIndex < 0 || toIndex < 0) return@launch
            addonRepository.setAddonOrder(urls.toMutableList().apply { add(toIndex, removeAt(fromIndex)) })
            layoutPreferenceDataStore.setFollowAddonsOrder(true)
            homeCatalogSettingsSyncService.triggerPush()
        }
    }

    private companion object {
        const val COLLECTION_KEY_PREFIX = "collection_"
    }
}
