/*
 * Renders the start result's web URL as a QR bitmap, returning any thrown error as a failed
 * Result.
 */
package com.sysalin.tv.ui.screens.account

import android.graphics.Bitmap
import com.sysalin.tv.core.qr.QrCodeGenerator
import com.sysalin.tv.data.remote.supabase.TvLoginStartResult

internal fun qrBitmap(result: TvLoginStartResult): Result<Bitmap> {
    return runCatching {
        QrCodeGenerator.generate(
            result.webUrl,
            420,
            1
        )
    }
}
