/*
 * Turns internal "kinohub-open:" links into a launch of the TV's global search, and shows a toast
 * when that cannot happen. searchLink builds such links with the query URL-encoded, and open
 * parses them back as a hierarchical URI so that the host and query parameter can be read.
 */
package com.sysalin.tv.kinohub

import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.widget.Toast

/**
 * Открывает ссылки собственной служебной схемы `kinohub-open:`;
 * сейчас поддерживается только поиск телевизора.
 */
object KinoHubAppLauncher {
    const val SCHEME = "kinohub-open:"
    private const val TAG = "KinoHubApps"

    /** Это наша служебная ссылка, а не обычный диплинк. */
    fun isAppLink(url: String?) = url != null && url.startsWith(SCHEME)

    /** Служебная ссылка на поиск телевизора по строке [query]. */
    fun searchLink(query: String) =
        SCHEME + "search?q=" + Uri.encode(query)

    fun open(context: Context, url: String) {
        val target = Uri.parse("kinohub://" + url.removePrefix(SCHEME))
        val query = target.getQueryParameter("q").orEmpty()
        // Only host "search" with a non-blank query launches anything; every other link goes
        // straight to the toast.
        val opened = if (target.host == "search" && query.isNotBlank()) {
            // runCatching turns a failing startActivity, such as an ActivityNotFoundException,
            // into a logged warning and a false result.
            runCatching {
                context.startActivity(
                    Intent(SearchManager.INTENT_ACTION_GLOBAL_SEARCH)
                        .putExtra(SearchManager.QUERY, query)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            }.onFailure { Log.w(TAG, "поиск телевизора не открылся", it) }.isSuccess
        } else {
            false
        }
        Log.i(TAG, "поиск телевизора «$query»: ${if (opened) "открыт" else "нет"}")
        // The toast text is chosen by KinoHubStreamLabels.pick from its three language variants.
        if (!opened) {
            Toast.makeText(
                context,
                KinoHubStreamLabels.pick("Поиск телевизора недоступен", "Пошук телевізора недоступний", "TV search is unavailable"),
                Toast.LENGTH_LONG
            ).show()
        }
    }
}
