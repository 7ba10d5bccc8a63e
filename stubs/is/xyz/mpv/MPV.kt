// Stand-in for libmpv's MPV handle (the native mpv player library), which no reachable registry
// serves; libmpv is a device/native player that is not rebuilt here. Instead of driving a native
// player it keeps properties in a map, reports changes of observed properties (and the lifecycle
// and file events it produces) to the registered observers through MPVSession, and plays nothing.
package `is`.xyz.mpv

import android.content.Context
import java.util.concurrent.ConcurrentHashMap

class MPV {
    interface EventObserver {
        fun eventProperty(property: String)
        fun eventProperty(property: String, value: Long)
        fun eventProperty(property: String, value: Boolean)
        fun eventProperty(property: String, value: Double)
        fun eventProperty(property: String, value: String)
        fun eventProperty(property: String, value: MPVNode)
        fun event(eventId: Int, data: MPVNode)
    }

    interface LogObserver {
        fun logMessage(prefix: String, level: Int, text: String)
    }

    companion object {
        const val MPV_FORMAT_NONE = 0
        const val MPV_FORMAT_STRING = 1
        const val MPV_FORMAT_FLAG = 2
        const val MPV_FORMAT_INT64 = 3
        const val MPV_FORMAT_DOUBLE = 4
        const val MPV_FORMAT_NODE = 5

        /** Sent to observers by [destroy] before the handle goes away. */
        const val MPV_EVENT_SHUTDOWN = 1
        /** Sent by a "loadfile" command when it starts on a file. */
        const val MPV_EVENT_START_FILE = 2
        /** Sent right after MPV_EVENT_START_FILE: this stand-in plays nothing, so every file ends at once. */
        const val MPV_EVENT_END_FILE = 3

        private const val RESULT_OK = 0
        private const val ERROR_UNINITIALIZED = -3
        private const val ERROR_INVALID_PARAMETER = -4
        private const val ERROR_PROPERTY_UNAVAILABLE = -10
    }

    internal val session = MPVSession(this)

    private val lock = Any()
    @Volatile private var created = false
    @Volatile private var initialized = false
    private val properties = ConcurrentHashMap<String, Any>()
    /** Observed property name -> formats it is observed in. */
    private val observed = ConcurrentHashMap<String, MutableSet<Int>>()

    /** Opens the (pretend) handle; properties may be set and read from now on. */
    fun create(context: Context) {
        synchronized(lock) { created = true }
    }

    /** Starts the (pretend) player and observes every property the session already tracks. */
    fun init() {
        synchronized(lock) {
            check(created) { "create() must be called before init()" }
            if (initialized) return
            initialized = true
        }
        session.initSession()
    }

    /** Reports MPV_EVENT_SHUTDOWN, then drops all properties and observations. */
    fun destroy() {
        if (!created) return
        if (initialized) session.event(MPV_EVENT_SHUTDOWN, MPVNode())
        synchronized(lock) {
            initialized = false
            created = false
        }
        properties.clear()
        observed.clear()
        session.destroySession()
    }

    fun isInitialized(): Boolean = initialized

    fun addObserver(o: EventObserver) = session.addObserver(o)
    fun removeObserver(o: EventObserver) = session.removeObserver(o)
    fun addLogObserver(o: LogObserver) = session.addLogObserver(o)
    fun removeLogObserver(o: LogObserver) = session.removeLogObserver(o)

    /**
     * "set NAME VALUE" sets a property as a string; "loadfile URL ..." records URL in "path" and
     * reports MPV_EVENT_START_FILE then MPV_EVENT_END_FILE, since nothing is played; any other
     * command is accepted and does nothing.
     */
    fun command(vararg args: String): Int {
        if (!initialized) return ERROR_UNINITIALIZED
        if (args.isEmpty()) return ERROR_INVALID_PARAMETER
        return when (args[0]) {
            "set" -> if (args.size >= 3) setPropertyString(args[1], args[2]) else ERROR_INVALID_PARAMETER
            "loadfile" -> {
                if (args.size < 2) return ERROR_INVALID_PARAMETER
                setPropertyString("path", args[1])
                session.event(MPV_EVENT_START_FILE, MPVNode())
                session.event(MPV_EVENT_END_FILE, MPVNode())
                RESULT_OK
            }
            else -> RESULT_OK
        }
    }

    /**
     * Registers [name] for change reports in [format] and, like a first change report, delivers
     * its current value at once (or a value-less report when it can't be read in that format).
     */
    fun observeProperty(name: String, format: Int): Int {
        if (!created) return ERROR_UNINITIALIZED
        observed.getOrPut(name) { ConcurrentHashMap.newKeySet() }.add(format)
        if (initialized) report(name, format)
        return RESULT_OK
    }

    fun getPropertyInt(name: String): Int? = getPropertyLong(name)?.toInt()
    fun getPropertyLong(name: String): Long? = asLong(properties[name])
    fun getPropertyFloat(name: String): Float? = getPropertyDouble(name)?.toFloat()
    fun getPropertyDouble(name: String): Double? = asDouble(properties[name])
    fun getPropertyBoolean(name: String): Boolean? = asBoolean(properties[name])
    fun getPropertyString(name: String): String? = asString(properties[name])
    fun getPropertyNode(name: String): MPVNode? = asNode(properties[name])

    fun setPropertyInt(name: String, value: Int): Int = store(name, value.toLong())
    fun setPropertyLong(name: String, value: Long): Int = store(name, value)
    fun setPropertyFloat(name: String, value: Float): Int = store(name, value.toDouble())
    fun setPropertyDouble(name: String, value: Double): Int = store(name, value)
    fun setPropertyBoolean(name: String, value: Boolean): Int = store(name, value)
    fun setPropertyString(name: String, value: String): Int = store(name, value)
    fun setPropertyNode(name: String, value: MPVNode): Int =
        // A node carrying a plain value is stored as that value, so it reads back in any format.
        store(name, value.value?.takeIf { value.format != MPV_FORMAT_NODE } ?: value)

    private fun store(name: String, value: Any): Int {
        if (!created) return ERROR_UNINITIALIZED
        val previous = properties.put(name, value)
        if (previous != value && initialized) {
            observed[name]?.forEach { report(name, it) }
        }
        return RESULT_OK
    }

    private fun report(name: String, format: Int) {
        val raw = properties[name]
        when (format) {
            MPV_FORMAT_INT64 -> asLong(raw)?.let { session.eventProperty(name, it) }
            MPV_FORMAT_DOUBLE -> asDouble(raw)?.let { session.eventProperty(name, it) }
            MPV_FORMAT_FLAG -> asBoolean(raw)?.let { session.eventProperty(name, it) }
            MPV_FORMAT_STRING -> asString(raw)?.let { session.eventProperty(name, it) }
            MPV_FORMAT_NODE -> asNode(raw)?.let { session.eventProperty(name, it) }
            else -> null
        } ?: session.eventProperty(name)
    }

    private fun asLong(v: Any?): Long? = when (v) {
        is Long -> v
        is Double -> v.toLong()
        is String -> v.toLongOrNull() ?: v.toDoubleOrNull()?.toLong()
        else -> null
    }

    private fun asDouble(v: Any?): Double? = when (v) {
        is Double -> v
        is Long -> v.toDouble()
        is String -> v.toDoubleOrNull()
        else -> null
    }

    private fun asBoolean(v: Any?): Boolean? = when (v) {
        is Boolean -> v
        "yes" -> true
        "no" -> false
        else -> null
    }

    private fun asString(v: Any?): String? = when (v) {
        is Boolean -> if (v) "yes" else "no"
        is Long, is Double, is String -> v.toString()
        else -> null
    }

    private fun asNode(v: Any?): MPVNode? = when (v) {
        null -> null
        is MPVNode -> v
        is Long -> MPVNode(MPV_FORMAT_INT64, v)
        is Double -> MPVNode(MPV_FORMAT_DOUBLE, v)
        is Boolean -> MPVNode(MPV_FORMAT_FLAG, v)
        else -> MPVNode(MPV_FORMAT_STRING, v.toString())
    }
}
