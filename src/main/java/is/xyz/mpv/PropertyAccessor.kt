/*
 * Index-operator reads and writes of mpv properties, typed by the reified argument; the write
 * status is dropped.
 */
package `is`.xyz.mpv

class PropertyAccessor(val mpv: MPV) {
    inline operator fun <reified T : Any> get(name: String): T? = mpv.getTypedProperty(name, T::class) as T?

    inline operator fun <reified T : Any> set(name: String, value: T) { mpv.setTypedProperty(name, T::class, value) }
}
