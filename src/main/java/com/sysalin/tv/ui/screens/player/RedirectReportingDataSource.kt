/*
 * Wraps an upstream media3 data source so that reads, URI lookups, transfer listeners and close
 * pass straight through, while open also checks whether the source ended up at a URL other than
 * the one requested. A redirect is reported only when the opened spec's URI equals requestedUrl
 * and the canonical forms of the two URLs differ. The nested Factory wraps each source it creates
 * and drops back-to-back repeats of the same resolved URL, using one atomic reference shared by
 * all of its sources.
 */
package com.sysalin.tv.ui.screens.player

import android.net.Uri
import androidx.annotation.OptIn
import androidx.media3.common.ByteBufferDataReader
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.TransferListener
import java.nio.ByteBuffer
import java.util.concurrent.atomic.AtomicReference

/**
 * Wraps a [DataSource] and reports when opening the requested URL resolves to a different
 * (canonicalized) URL.
 */
@OptIn(UnstableApi::class)
internal class RedirectReportingDataSource(
    private val upstream: DataSource,
    private val requestedUrl: String,
    private val onRedirect: (String) -> Unit
) : DataSource, ByteBufferDataReader {

    /**
     * Byte-buffer reads are offered only when the upstream source is itself a ByteBufferDataReader
     * that supports them.
     */
    override fun supportsByteBufferRead(): Boolean =
        upstream is ByteBufferDataReader && upstream.supportsByteBufferRead()

    override fun read(buffer: ByteBuffer, length: Int): Int =
        // Only valid when supportsByteBufferRead() returned true.
        (upstream as ByteBufferDataReader).read(buffer, length)

    override fun open(dataSpec: DataSpec): Long = upstream.open(dataSpec).also {
        // Specs for any other URI are never checked, so only opening the requested URL can trigger
        // a report.
        if (dataSpec.uri.toString() == requestedUrl) {
            val resolvedUrl = upstream.uri?.toString()
            // URLs that match after canonicalStreamUrl do not count as a redirect, and a null
            // upstream URI is ignored.
            if (resolvedUrl != null && canonicalStreamUrl(resolvedUrl) != canonicalStreamUrl(requestedUrl)) {
                onRedirect(resolvedUrl)
            }
        }
    }

    override fun read(bytes: ByteArray, offset: Int, length: Int): Int =
        upstream.read(bytes, offset, length)

    override fun addTransferListener(transferListener: TransferListener) {
        upstream.addTransferListener(transferListener)
    }

    override fun getUri(): Uri? = upstream.uri

    override fun close() {
        upstream.close()
    }

    class Factory(
        private val upstream: DataSource.Factory,
        private val requestedUrl: String,
        private val onRedirect: (String) -> Unit
    ) : DataSource.Factory {
        /**
         * This is shared by every source from this factory, so a new source that resolves to the
         * same URL is also suppressed, and getAndSet makes the compare and store one atomic step
         * across threads.
         */
        private val lastReportedUrl = AtomicReference<String?>(null)

        override fun createDataSource(): DataSource {
            val source = upstream.createDataSource()
            return RedirectReportingDataSource(source, requestedUrl) { resolvedUrl ->
                // Report each distinct resolved URL only once in a row.
                if (lastReportedUrl.getAndSet(resolvedUrl) != resolvedUrl) {
                    onRedirect(resolvedUrl)
                }
            }
        }
    }
}
