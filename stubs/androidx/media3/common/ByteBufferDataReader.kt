// Stand-in for androidx.media3.common.ByteBufferDataReader, which Media3 1.8.0 (the version this
// build uses) does not have and no reachable registry serves in another form. A plain interface
// with the two members the app implements and calls: whether ByteBuffer reads are supported, and
// the read itself. Stock Media3 never calls it; the app's data sources use it among themselves.
package androidx.media3.common

import java.io.IOException
import java.nio.ByteBuffer

interface ByteBufferDataReader {
    /** Whether [read] may be called on this reader. */
    fun supportsByteBufferRead(): Boolean

    /** Reads up to [length] bytes into [buffer]; returns the count read or C.RESULT_END_OF_INPUT. */
    @Throws(IOException::class)
    fun read(buffer: ByteBuffer, length: Int): Int
}
