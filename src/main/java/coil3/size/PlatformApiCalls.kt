/*
 * Most of these functions forward to a single Android or media3 call, constructor, cast or field
 * write, so callers reach those APIs through one object. The object keeps no state, so its
 * functions can be called in any order.
 */
package coil3.size

import android.graphics.BitmapFactory
import android.graphics.ColorSpace
import android.graphics.Rect
import android.media.MediaParser.InputReader
import android.os.Binder
import android.view.SurfaceControl
import android.window.SurfaceSyncGroup
import androidx.media3.ui.DefaultTimeBar

/** Thin wrappers around single platform and media3 API calls. */
object PlatformApiCalls {
    fun read(reader: InputReader, buffer: ByteArray, offset: Int, length: Int): Int = reader.read(
        buffer,
        offset,
        length,
    )

    fun getLength(reader: InputReader): Long =
        reader.length

    fun doNothing() { }

    /**
     * Any argument that is not an InputReader makes this cast throw ClassCastException, and so
     * does null, since the return type is non-null.
     */
    fun asInputReader(`object`: Any): InputReader =
        `object` as InputReader

    fun newBinder(string: String): Binder =
        Binder(string)

    fun newTransaction(): SurfaceControl.Transaction =
        SurfaceControl.Transaction()

    fun newSurfaceSyncGroup(name: String): SurfaceSyncGroup =
        SurfaceSyncGroup(name)

    /**
     * Mutates the caller's options object in place rather than returning a copy, so only decodes
     * that later use these same options see the change.
     */
    fun setInPreferredColorSpace(options: BitmapFactory.Options, inPreferredColorSpace: ColorSpace) {
        options.inPreferredColorSpace = inPreferredColorSpace
    }

    fun setSystemGestureExclusionRects(bar: DefaultTimeBar, list: MutableList<Rect>) {
        bar.setSystemGestureExclusionRects(list)
    }
}
