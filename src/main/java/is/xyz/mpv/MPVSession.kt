/*
 * Caches mpv property values in StateFlows keyed by name and type, and fans player callbacks out
 * to registered observers and shared flows. stateFlow registers a (type, default) state under a
 * name and observes the property once per mpv format. The typed eventProperty overloads push
 * values into matching states, while the valueless overload and every event re-read properties and
 * fall back to defaults. initSession observes all registered names again, and destroySession
 * resets flows to their defaults. Separate locks guard the state map, the unavailable set and each
 * observer list.
 */
package `is`.xyz.mpv

import kotlin.reflect.KClass
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Owns the mpv property/event fan-out: reactive [StateFlow] caches, observable
 * event/log [SharedFlow]s, the registered [MPV.EventObserver]/[MPV.LogObserver]
 * dispatch, and the unavailable-property bookkeeping.
 */
internal class MPVSession(private val mpv: MPV) {
    /** A property with a definite default is always non-null; a nullable property (e.g., ones that may be unavailable) starts with a null default. */
    private class PropertyState(val type: KClass<*>, val default: Any?) {
        val flow = MutableStateFlow(default)
    }

    // Families of observed properties with differing types
    private val statesLock = Any()
    /**
     * One name can hold several states, e.g. an Int flow and a Long flow for the same property, or
     * two Int flows with different defaults.
     */
    private val states = HashMap<String, List<PropertyState>>()
    private fun statesOf(name: String) = synchronized(statesLock) { states[name] } ?: emptyList()

    // Properties known to be unavailable; refreshed on every event
    private val unavailableLock = Any()
    /**
     * Holds names whose last full read returned null for some state; they are re-read on each
     * event until a typed update or a complete read succeeds.
     */
    private val unavailable = HashSet<String>()

    private val observersLock = Any()
    private val observers: MutableList<MPV.EventObserver> = mutableListOf()
    private val logObserversLock = Any()
    private val logObservers: MutableList<MPV.LogObserver> = mutableListOf()

    private val _logFlow = eventBuffer<Triple<String, Int, String>>(256)
    val logFlow = _logFlow.asSharedFlow()

    /**
     * An unbounded extra buffer means tryEmit never fails for events, while the log and
     * property-name flows keep only the newest 256 and 64 entries.
     */
    private val _eventFlow = MutableSharedFlow<Pair<Int, MPVNode>>(extraBufferCapacity = Int.MAX_VALUE)
    val eventFlow = _eventFlow.asSharedFlow()

    private val _eventPropertyFlow = eventBuffer<String>(64)
    val eventPropertyFlow = _eventPropertyFlow.asSharedFlow()

    private fun <T> eventBuffer(capacity: Int) = MutableSharedFlow<T>(
        extraBufferCapacity = capacity,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )

    fun initSession() {
        val properties: List</*property name:*/Pair<String, Int>>
        synchronized(statesLock) {
            // The pairs are snapshotted under the lock and observeProperty is called outside it;
            // distinct collapses, say, Int and Long states of one name into a single INT64
            // observation.
            properties = ArrayList<Pair<String, Int>>().apply {
                states.forEach { (name, states) ->
                    for (state in states) {
                        add(Pair(name, formatOf(state.type)))
                    }
                }
            }.distinct()
        }
        properties.forEach { (name, format) ->
            mpv.observeProperty(name, format)
        }
    }

    fun destroySession() {
        // Only cached values are reset; the states stay registered, so the next initSession
        // observes them again.
        synchronized(statesLock) { states.values.flatten() }.forEach { it.flow.value = it.default }
        synchronized(unavailableLock) { unavailable.clear() }
    }

    fun stateFlow(name: String, type: KClass<*>, default: Any?): StateFlow<Any?> {
        val format = formatOf(type)

        // To reduce lock contention, only do first-time initialization in the first block.
        val (state, stateAdded, firstOfFormat) = synchronized(statesLock) {
            val familyStates = states[name] ?: emptyList()
            // Matching uses both type and default, so stateFlow("volume", Int::class, null) and
            // stateFlow("volume", Int::class, 0) get separate flows.
            val existingState = familyStates.firstOrNull { it.type == type && it.default == default }
            if (existingState != null) {
                return@synchronized Triple(existingState, false, false)
            }
            val newState = PropertyState(type, default)
            // Example: an existing Int state makes a new Long state not first of its format, since
            // both map to INT64, so no second observeProperty is issued.
            val isFirstOfFormat = familyStates.none { formatOf(it.type) == format }
            states[name] = (familyStates.asSequence() + newState).toList()
            Triple(newState, true, isFirstOfFormat)
        }

        // Before init the flow keeps its default, and initSession observes the property later.
        if (!stateAdded || !mpv.isInitialized()) return state.flow

        // Observe each property only once per format
        if (firstOfFormat) {
            mpv.observeProperty(name, format)
        }

        // Replace the initial default with the current value, unless an update already arrived
        state.flow.compareAndSet(default, mpv.getTypedProperty(name, type) ?: default)
        return state.flow
    }

    private fun update(name: String, type: KClass<*>, value: Any?) {
        synchronized(unavailableLock) {
            unavailable.remove(name)
        }

        statesOf(name).forEach loop@{
            // Only states of the exact type change; Int and Float states are fed by the Long and
            // Double overloads.
            if (it.type != type) return@loop
            it.flow.value = value
        }
    }

    /**
     * Runs when mpv reports a change without a value. Each state is re-read with its own type, and
     * any null read marks the name unavailable.
     */
    private fun refresh(property: String) {
        var hasNull = false
        statesOf(property).forEach {
            val fresh = mpv.getTypedProperty(property, it.type)
            if (fresh == null) hasNull = true
            it.flow.value = fresh ?: it.default  // compatible with non-nullable flow
        }

        synchronized(unavailableLock) {
            if (hasNull) unavailable.add(property)
            else unavailable.remove(property)
        }
    }

    private fun refreshUnavailable() {
        // The set is copied so that refresh can take the lock itself while the loop runs.
        synchronized(unavailableLock) { unavailable.toList() }.forEach(::refresh)
    }

    fun addObserver(o: MPV.EventObserver) { synchronized(observersLock) { observers.add(o) } }
    fun removeObserver(o: MPV.EventObserver) { synchronized(observersLock) { observers.remove(o) } }

    fun addLogObserver(o: MPV.LogObserver) { synchronized(logObserversLock) { logObservers.add(o) } }
    fun removeLogObserver(o: MPV.LogObserver) { synchronized(logObserversLock) { logObservers.remove(o) } }

    private inline fun forEachObserver(block: (MPV.EventObserver) -> Unit) {
        synchronized(observersLock) {
            observers.forEach(block)
        }
    }

    fun eventProperty(property: String, value: Long) {
        forEachObserver { it.eventProperty(property, value) }
        update(property, Long::class, value)
        // toInt keeps the low 32 bits, so Long values outside the Int range wrap in Int flows.
        update(property, Int::class, value.toInt())
    }

    fun eventProperty(property: String, value: Boolean) {
        forEachObserver { it.eventProperty(property, value) }
        update(property, Boolean::class, value)
    }

    fun eventProperty(property: String, value: Double) {
        forEachObserver { it.eventProperty(property, value) }
        update(property, Double::class, value)
        update(property, Float::class, value.toFloat())
    }

    fun eventProperty(property: String, value: String) {
        forEachObserver { it.eventProperty(property, value) }
        update(property, String::class, value)
    }

    fun eventProperty(property: String, value: MPVNode) {
        forEachObserver { it.eventProperty(property, value) }
        update(property, MPVNode::class, value)
    }

    fun eventProperty(property: String) {
        forEachObserver { it.eventProperty(property) }
        refresh(property)
        // Collectors of eventPropertyFlow see the name only after the cached flows have been
        // refreshed.
        _eventPropertyFlow.tryEmit(property)
    }

    fun event(eventId: Int, data: MPVNode) {
        // Every event retries unavailable properties before observers and eventFlow see it.
        refreshUnavailable()

        forEachObserver { it.event(eventId, data) }
        _eventFlow.tryEmit(eventId to data)
    }

    fun logMessage(prefix: String, level: Int, text: String) {
        synchronized(logObserversLock) {
            logObservers.forEach { it.logMessage(prefix, level, text) }
        }
        _logFlow.tryEmit(Triple(prefix, level, text))
    }
}
