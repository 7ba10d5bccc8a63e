/*
 * Holds stored text slots: the RowScope lambdas fill row content such as actions, and the
 * LazyItemScope lambdas serve as list headers. Every label is SemiBold except retryLabel, and font
 * sizes are 11, 12 or 14 sp.
 */
package com.sysalin.tv.kinohub

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.layout.padding
import androidx.tv.material3.Text

/** Composable singletons */
internal object ComposableSingletonsKinoHubVersionScreen {
  /**
   * The text is the play glyph and two spaces before the watch-this label, and
   * watchThisLabelSecondary builds the identical text and style.
   */
  val watchThisLabel: @Composable RowScope.() -> Unit =
    {
        Text(
          fontSize =
            14.sp,
          fontWeight = FontWeight.SemiBold,
          text =
            "▶  " + KhLabels.watchThis(),
        )
      }
  /**
   * softWrap false with maxLines 1 keeps the details text on a single line, and detailsLabelSmall
   * repeats this at 11 sp instead of 12.
   */
  val detailsLabel: @Composable RowScope.() -> Unit =
    {
        Text(
          fontSize =
            12.sp,
          fontWeight = FontWeight.SemiBold,
          softWrap = false,
          maxLines = 1,
          text = KhLabels.details(),
        )
      }
  val detailsLabelSmall: @Composable RowScope.() -> Unit =
    {
        Text(
          fontSize =
            11.sp,
          fontWeight = FontWeight.SemiBold,
          softWrap = false,
          maxLines = 1,
          text = KhLabels.details(),
        )
      }
  val watchThisLabelSecondary: @Composable RowScope.() -> Unit =
    {
        Text(
          fontSize =
            14.sp,
          fontWeight = FontWeight.SemiBold,
          text =
            "▶  " + KhLabels.watchThis(),
        )
      }
  val backLabel: @Composable RowScope.() -> Unit =
    {
        Text(
          fontSize =
            14.sp,
          fontWeight = FontWeight.SemiBold,
          text = KhLabels.back(),
        )
      }
  /**
   * This header is set apart by the Kh.Gold colour and, unlike otherTermsHeader, has no top
   * padding.
   */
  val inThisVersionHeader: @Composable LazyItemScope.() -> Unit =
    {
        Text(
          color = Kh.Gold,
          fontSize =
            12.sp,
          fontWeight = FontWeight.SemiBold,
          text =
            KhLabels.inThisVersion(),
        )
      }
  /**
   * The 8 dp top padding adds space above this header.
   */
  val otherTermsHeader: @Composable LazyItemScope.() -> Unit =
    {
        Text(
          modifier =
            Modifier.padding(top = 8.dp),
          color = Kh.Text2,
          fontSize = 12.sp,
          fontWeight = FontWeight.SemiBold,
          text =
            KhLabels.otherTerms(),
        )
      }
  /**
   * No fontWeight is set, so this text uses the default weight from Text rather than SemiBold.
   */
  val retryLabel: @Composable RowScope.() -> Unit =
    {
        Text(
          fontSize =
            14.sp,
          text = KhLabels.retry(),
        )
      }
}
