/*
 * Holds three ColumnScope composable lambdas that render attribution rows. One builds a single
 * LicenseAttributionItem from two string resources and a license link. The other two loop over
 * playbackLicenseItems and dataAttributionItems, emitting one AttributionDetailRow per item in
 * list order.
 */
package com.sysalin.tv.ui.screens.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.sysalin.tv.R

internal object ComposableSingletonsLicensesAttributionsScreen {
    @JvmField
    val interfaceAttributions: @Composable (ColumnScope.() -> Unit) =
        {
            AttributionDetailRow(
                LicenseAttributionItem(
                    stringResource(R.string.licenses_attributions_haze_title),
                    stringResource(R.string.licenses_attributions_haze_body),
                    "https://github.com/chrisbanes/haze/blob/1.7.2/LICENSE"
                )
            )
        }

    @JvmField
    val playbackAttributions: @Composable (ColumnScope.() -> Unit) =
        {
            for (item in playbackLicenseItems()) {
                // An empty list emits no rows, which leaves the column content blank.
                AttributionDetailRow(item)
            }
        }

    @JvmField
    val dataAttributions: @Composable (ColumnScope.() -> Unit) =
        {
            for (item in dataAttributionItems()) {
                AttributionDetailRow(item)
            }
        }
}
