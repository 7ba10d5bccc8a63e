/*
 * Typed Kotlin access to mpv properties. Each reified helper turns its type argument into a
 * KClass, and getTypedProperty, setTypedProperty and formatOf switch on that class to pick the
 * matching typed getter, setter or observe format. propFlow and typedFlow pass the class on to the
 * session's StateFlow cache. Until the player is initialized, reads give null and writes give
 * MPV_ERROR_UNINITIALIZED. Any class outside the supported seven throws IllegalArgumentException.
 */
package `is`.xyz.mpv

import kotlin.reflect.KClass
import kotlinx.coroutines.flow.StateFlow

private const val MPV_ERROR_UNINITIALIZED = -3

/**
 * The delegate calls getTypedProperty on every read of the delegated property and keeps no cached
 * value.
 */
inline fun <reified T : Any> MPV.prop(name: String) = PropertyDelegate(this, name, T::class)

val MPV.prop get() = PropertyAccessor(this)

/**
 * Returns setTypedProperty's Int result, which is MPV_ERROR_UNINITIALIZED before init.
 */
inline fun <reified T : Any> MPV.prop(name: String, value: T) = setTypedProperty(name, T::class, value)

inline fun <reified T : Any> MPV.propFlow(name: String): StateFlow<T?> = typedFlow(name, T::class)

inline fun <reified T : Any> MPV.propFlow(name: String, default: T): StateFlow<T> = typedFlow(name, T::class, default)

// T may become a nullable type if the property fails to be read for any reason during init
@Suppress("UNCHECKED_CAST")
fun <T : Any> MPV.typedFlow(name: String, type: KClass<T>): StateFlow<T?> = session.stateFlow(name, type, null) as StateFlow<T?>

// Falls back to the given default while the property can't be read
@Suppress("UNCHECKED_CAST")
fun <T : Any> MPV.typedFlow(name: String, type: KClass<T>, default: T): StateFlow<T> = session.stateFlow(name, type, default) as StateFlow<T>

@Suppress("UNCHECKED_CAST")
fun MPV.getTypedProperty(name: String, type: KClass<*>): Any? {
    if (!isInitialized()) return null

    return when (type) {
        Int::class -> getPropertyInt(name) as Any?
        Long::class -> getPropertyLong(name) as Any?
        Float::class -> getPropertyFloat(name) as Any?
        Double::class -> getPropertyDouble(name) as Any?
        Boolean::class -> getPropertyBoolean(name) as Any?
        String::class -> getPropertyString(name) as Any?
        MPVNode::class -> getPropertyNode(name)
        else -> unsupportedType(type)
    }
}

@Suppress("UNCHECKED_CAST")
fun MPV.setTypedProperty(name: String, type: KClass<*>, value: Any): Int {
    if (!isInitialized()) return MPV_ERROR_UNINITIALIZED

    return when (type) {
        // The reified helpers always pass a class that matches value at run time; direct callers
        // that mismatch them get a ClassCastException here.
        Int::class -> setPropertyInt(name, value as Int)
        Long::class -> setPropertyLong(name, value as Long)
        Float::class -> setPropertyFloat(name, value as Float)
        Double::class -> setPropertyDouble(name, value as Double)
        Boolean::class -> setPropertyBoolean(name, value as Boolean)
        String::class -> setPropertyString(name, value as String)
        MPVNode::class -> setPropertyNode(name, value as MPVNode)
        else -> unsupportedType(type)
    }
}

/**
 * Int and Long share INT64 and Float and Double share DOUBLE, so a property read at both widths
 * needs only one observation per format.
 */
fun formatOf(type: KClass<*>): Int = when (type) {
    Int::class -> MPV.MPV_FORMAT_INT64
    Long::class -> MPV.MPV_FORMAT_INT64
    Float::class -> MPV.MPV_FORMAT_DOUBLE
    Double::class -> MPV.MPV_FORMAT_DOUBLE
    Boolean::class -> MPV.MPV_FORMAT_FLAG
    String::class -> MPV.MPV_FORMAT_STRING
    MPVNode::class -> MPV.MPV_FORMAT_NODE
    else -> unsupportedType(type)
}

private fun unsupportedType(type: KClass<*>): Nothing = throw IllegalArgumentException("Unsupported property type: $type")
