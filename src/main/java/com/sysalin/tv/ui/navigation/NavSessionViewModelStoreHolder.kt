/*
 * Keeps a ViewModelStore that is created on first read and cleared by endSession, which runs
 * either when called or when this ViewModel is cleared.
 */
package com.sysalin.tv.ui.navigation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStore

class NavSessionViewModelStoreHolder : ViewModel() {
    private var store: ViewModelStore? = null
    val viewModelStore: ViewModelStore
        get() = store ?: ViewModelStore().also { store = it }
    fun endSession() {
        store?.clear()
        store = null
    }
    override fun onCleared() {
        endSession()
    }
}
