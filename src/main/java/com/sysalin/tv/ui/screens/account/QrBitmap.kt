package com.sysalin.tv.ui.screens.account

import android.graphics.Bitmap
import com.sysalin.tv.core.qr.QrCodeGenerator
import com.sysalin.tv.data.remote.supabase.DeviceLoginStartResult

internal fun qrBitmap(result: DeviceLoginStartResult): Result<Bitmap> {
    // Any exception from QR generation becomes a failed Result instead of being thrown.
    return runCatching {
        QrCodeGenerator.generate(
            result.verificationUriComplete,
            420,
            1
        )
    }
}
