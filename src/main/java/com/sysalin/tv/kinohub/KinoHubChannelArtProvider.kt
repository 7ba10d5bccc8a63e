/*
 * Serves JPEG files from the channel_art folder under the app's filesDir to other apps through
 * content URIs, read only. openFile maps the URI's last path segment to a file in that folder. The
 * query, insert, delete and update methods do nothing, so the provider exposes files and no table.
 */
package com.sysalin.tv.kinohub

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import java.io.File
import java.io.FileNotFoundException

/**
 * Serves the launcher channel art that KinoHubChannelArt.render writes (authority
 * `<package>.channelart`, `content://<authority>/<file>.jpg`), read only.
 */
class KinoHubChannelArtProvider : ContentProvider() {
    override fun onCreate(): Boolean = true

    override fun getType(uri: Uri): String = "image/jpeg"

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val ctx = context ?: throw FileNotFoundException(uri.toString())
        val dir = File(ctx.filesDir, "channel_art")
        // Only a plain file name inside the art folder is served.
        val name = uri.lastPathSegment?.takeIf { it.endsWith(".jpg") && !it.contains('/') }
            ?: throw FileNotFoundException(uri.toString())
        val file = File(dir, name)
        // A missing name, or a directory with that name, ends in FileNotFoundException, which is
        // how openFile reports an absent file to the caller.
        if (!file.isFile) throw FileNotFoundException(uri.toString())
        // The mode the caller asks for is not consulted here.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = 0
}
