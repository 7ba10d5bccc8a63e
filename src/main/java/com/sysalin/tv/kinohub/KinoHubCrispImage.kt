package com.sysalin.tv.kinohub

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import coil3.request.ImageRequest
import coil3.request.allowHardware
import coil3.request.transformations
import coil3.size.Precision
import coil3.size.Scale
import kotlin.math.roundToInt

/** Request nítido para una zona concreta, en resolución de pantalla y escala FILL con recorte exacto. */
@Composable
fun khCropRequest(url: String?, kind: KhTmdbKind, width: Dp, height: Dp): ImageRequest? {
    val context = LocalContext.current
    val density = LocalDensity.current.density
    val wpx = (width.value * density).roundToInt()
    val hpx = (height.value * density).roundToInt()
    return remember(url, kind, wpx, hpx) {
        // A null or blank URL gives no request at all.
        val src = khTmdbFor(url?.takeIf { it.isNotBlank() } ?: return@remember null, kind, wpx)
        ImageRequest.Builder(context)
            .data(src)
            // 2x: sobremuestreo respecto a la zona de destino.
            .size(wpx * 2, hpx * 2)
            // llena la zona; KhExactCrop recorta al tamaño exacto.
            .scale(Scale.FILL)
            .precision(Precision.INEXACT)
            .transformations(KhExactCrop(wpx, hpx))
            // bitmap por software, sin HARDWARE.
            .allowHardware(false)
            .build()
    }
}
