package com.sysalin.tv.core.trakt

import com.sysalin.tv.data.remote.api.TraktApi
import com.sysalin.tv.data.repository.toMetaPreview
import com.sysalin.tv.domain.model.MetaPreview
import com.sysalin.tv.domain.model.TraktCollectionSource
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Turns a public Trakt list (its web address, or "user/list-slug") into a collection source, and
 * loads the titles of such a source. Public lists need no sign-in.
 */
@Singleton
class TraktPublicListSourceResolver @Inject constructor(
    private val api: TraktApi,
) {
    /**
     * Null when the input names no list or Trakt does not know it. The source carries the list's
     * own name.
     */
    suspend fun resolve(input: String): TraktCollectionSource? {
        val (user, slug) = parseListAddress(input) ?: return null
        val response = try {
            api.getList(authorization = null, user = user, list = slug)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            return null
        }
        val list = response.body()?.takeIf { response.isSuccessful } ?: return null
        return TraktCollectionSource(
            username = user,
            listSlug = list.ids?.slug ?: slug,
            name = list.name,
        )
    }

    /** One page of the list's movies and shows, in the list's order; entries without ids are skipped. */
    suspend fun items(source: TraktCollectionSource, page: Int = 1, limit: Int = PAGE_SIZE): List<MetaPreview> {
        val response = api.getListItems(
            authorization = null,
            user = source.username,
            list = source.listSlug,
            page = page,
            limit = limit,
        )
        if (!response.isSuccessful) throw TraktListException(response.code())
        return response.body().orEmpty().mapNotNull { it.toMetaPreview() }
    }

    companion object {
        const val PAGE_SIZE = 50

        /**
         * "https://trakt.tv/users/jane/lists/best-of?sort=rank" and "jane/best-of" both give
         * ("jane", "best-of").
         */
        internal fun parseListAddress(input: String): Pair<String, String>? {
            val path = input.trim()
                .substringBefore('?').substringBefore('#')
                .removePrefix("https://").removePrefix("http://")
                .removePrefix("www.").removePrefix("app.")
                .removePrefix("trakt.tv")
                .trim('/')
            val segments = path.split('/').filter { it.isNotBlank() }
            return when {
                segments.size >= 4 && segments[0] == "users" && segments[2] == "lists" -> segments[1] to segments[3]
                segments.size == 2 && segments[0] != "users" -> segments[0] to segments[1]
                else -> null
            }
        }
    }
}

class TraktListException(val status: Int) : Exception("Trakt list request failed: HTTP $status")
