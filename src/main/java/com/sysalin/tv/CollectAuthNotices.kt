/*
 * Collects pending auth notices from the store with an AuthNoticeCollector.
 */
package com.sysalin.tv

import android.content.Context

suspend fun MainActivity.collectAuthNotices(context: Context) {
    authSessionNoticeDataStore.pendingNotice.collect(AuthNoticeCollector(context, this))
}
