/*
 * Resolves a profile background id to a public image URL and preloads that image.
 * loadSelectedAndPreload launches a job on its own IO scope. The job checks the urls map first;
 * otherwise it queries the table and builds the bucket's public URL. It then publishes the result
 * on selectedBackgroundUrl and enqueues it with Coil's shared image loader. Only the latest job is
 * kept, and a new request cancels the old one under the instance lock.
 */
package com.sysalin.tv.data.remote.supabase

import android.content.Context
import coil3.SingletonImageLoader
import coil3.request.ImageRequest
import dagger.hilt.android.qualifiers.ApplicationContext
import io.github.jan.supabase.postgrest.Postgrest
import io.github.jan.supabase.postgrest.query.Columns
import io.github.jan.supabase.storage.Storage
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import timber.log.Timber

/**
 * Profile backgrounds of the backend: the `profile_backgrounds` table, images in the public
 * `profile-backgrounds` storage bucket.
 */
@Singleton
class ProfileBackgroundRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val postgrest: Postgrest,
    private val storage: Storage,
) {
    /**
     * SupervisorJob keeps one failed load from cancelling the scope, so later loads still run.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Keeps resolved URLs for the life of the singleton; ids with no row or a failed lookup are
     * not stored, so they are queried again next time.
     */
    private val urls = ConcurrentHashMap<String, String>()
    /**
     * Read and written only inside synchronized(this).
     */
    private var loadJob: Job? = null

    private val _selectedBackgroundUrl = MutableStateFlow<String?>(null)

    /** The image of the background last asked for by [loadSelectedAndPreload]. */
    val selectedBackgroundUrl: StateFlow<String?> = _selectedBackgroundUrl.asStateFlow()

    /**
     * Looks up the background's image and puts it in the image cache so it shows at once; a
     * later call replaces one still loading. A failed lookup leaves no image.
     */
    fun loadSelectedAndPreload(backgroundId: String) {
        synchronized(this) {
            // The old job stops at its next suspension point, so a lookup still waiting on the
            // network is dropped in favour of the new id.
            loadJob?.cancel()
            loadJob = scope.launch {
                val url = try {
                    urls[backgroundId] ?: fetchImageUrl(backgroundId)?.also { urls[backgroundId] = it }
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    Timber.tag("ProfileBackground").w(e, "Background lookup failed")
                    null
                }
                // Set even when null, so an unknown id or failed lookup clears the earlier
                // background.
                _selectedBackgroundUrl.value = url
                // The request has no target and only warms Coil's cache for this image.
                url?.let { SingletonImageLoader.get(context).enqueue(ImageRequest.Builder(context).data(it).build()) }
            }
        }
    }

    private suspend fun fetchImageUrl(backgroundId: String): String? {
        // Selects only id and storage_path, filtered on id, so the body is a JSON array of the
        // matching rows.
        val body = postgrest.from(TABLE).select(Columns.list("id", "storage_path")) {
            filter { eq("id", backgroundId) }
        }.data
        // An empty array, meaning no such id, gives null; if several rows match, the first one
        // wins.
        val row = json.decodeFromString(ListSerializer(BackgroundRow.serializer()), body).firstOrNull() ?: return null
        return storage.from(BUCKET).publicUrl(row.storagePath)
    }

    @Serializable
    private data class BackgroundRow(
        val id: String,
        @SerialName("storage_path") val storagePath: String,
    )

    private companion object {
        const val TABLE = "profile_backgrounds"
        const val BUCKET = "profile-backgrounds"
        val json = Json { ignoreUnknownKeys = true }
    }
}
