/*
 * Property delegate that reads and writes one named mpv property on every access; assigning null
 * writes nothing.
 */
package `is`.xyz.mpv

import kotlin.reflect.KClass
import kotlin.reflect.KProperty

class PropertyDelegate<T : Any>(private val mpv: MPV, private val name: String, private val type: KClass<T>) {
    operator fun getValue(thisRef: Any?, property: KProperty<*>): T? = mpv.getTypedProperty(name, type) as T?
    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) { value?.let { mpv.setTypedProperty(name, type, it) } }
}
