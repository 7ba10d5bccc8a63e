/*
 * A function object that returns the current wall-clock time in epoch milliseconds.
 */
package com.sysalin.tv.data.repository

internal object MetadataClock : () -> Long {
    override fun invoke(): Long = System.currentTimeMillis()
}
