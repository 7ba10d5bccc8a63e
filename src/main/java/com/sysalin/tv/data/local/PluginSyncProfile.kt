/*
 * Carries a profile id through coroutines: whenever a coroutine holding this element runs on a
 * thread, the id is put in a thread-local, and the thread's earlier value is restored when it
 * suspends or finishes. current() reads the id from code without access to the coroutine context.
 */
package com.sysalin.tv.data.local

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ThreadContextElement

class PluginSyncProfile(private val profileId: Int) :
    AbstractCoroutineContextElement(Key), ThreadContextElement<Int?> {

    companion object Key : CoroutineContext.Key<PluginSyncProfile> {
        private val currentProfile = ThreadLocal<Int>()

        fun current(): Int? = currentProfile.get()
    }

    /**
     * Returns the prior value so restoreThreadContext can put it back, letting nested elements
     * unwind in order.
     */
    override fun updateThreadContext(context: CoroutineContext): Int? {
        val previous = currentProfile.get()
        currentProfile.set(profileId)
        return previous
    }

    override fun restoreThreadContext(context: CoroutineContext, oldState: Int?) {
        // Null means nothing was set before, so the entry is removed instead of being left set.
        if (oldState == null) currentProfile.remove() else currentProfile.set(oldState)
    }
}

// Profiles using the primary plugins share profile 1.
fun effectivePluginProfileId(usesPrimaryPlugins: Boolean, activeProfileId: Int): Int =
    if (usesPrimaryPlugins) 1 else activeProfileId
