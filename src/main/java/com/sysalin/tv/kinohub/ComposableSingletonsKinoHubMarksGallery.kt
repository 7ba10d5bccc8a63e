/*
 * Holds stored composable lambdas that render fixed sample sets of marks, pills, summaries and
 * chips, each built from hard-coded values rather than incoming data. Each property is an
 * independent parameterless slot, and none reads or shares state with another, so they can be
 * invoked in any order. Several samples render the same items twice, first full size and then
 * small, so both variants appear side by side.
 */
package com.sysalin.tv.kinohub

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** Composable singletons */
internal object ComposableSingletonsKinoHubMarksGallery {
  /**
   * All four badges render with small = true only, so no full-size badge pill appears in this
   * sample.
   */
  val badgePills =
    @Composable {
        BadgePill(badge = Badge.NEW, small = true)
        BadgePill(badge = Badge.SOON, small = true)
        BadgePill(badge = Badge.NEW_EPISODE, small = true)
        BadgePill(badge = Badge.NEW_SEASON, small = true)
      }
  val qualityMarks =
    @Composable {
        // QHD is filtered out of both passes, so each other quality appears twice: first full size,
        // then small.
        KinoHubStreamInfo.Quality.entries.filter {
            // Filtering entries keeps enum declaration order, so within each pass the marks appear
            // in the order the Quality entries are declared.
            quality ->
          quality != KinoHubStreamInfo.Quality.QHD
        }.forEach {
          quality ->
          QualityMark(q = quality, small = false)
        }
        KinoHubStreamInfo.Quality.entries.filter {
            quality ->
          quality != KinoHubStreamInfo.Quality.QHD
        }.forEach {
          quality ->
          QualityMark(q = quality, small = true)
        }
      }
  /**
   * Both HDR text marks share one tint and stroke width so they match. The Dolby marks then repeat
   * with small = true.
   */
  val dolbyHdrMarks =
    @Composable {
      val whiteTint = Color.White
      val strokeWidth = 1.25.dp
      DolbyMark(word = KhLabels.vision(), small = false)
      DolbyMark(word = KhLabels.atmos(), small = false)
      // Only the HDR10+ and HDR10 text marks are shown at full size, and no small TextMark follows
      // them.
      TextMark(
        text = "HDR10+",
        small = false,
        color = whiteTint,
        line = whiteTint,
        width = strokeWidth,
      )
      TextMark(
        text = "HDR10",
        small = false,
        color = whiteTint,
        line = whiteTint,
        width = strokeWidth,
      )
      DolbyMark(word = KhLabels.vision(), small = true)
      DolbyMark(word = KhLabels.atmos(), small = true)
      }
  val langMarks =
    @Composable {
      // Each language appears first with small false, then true.
      LangMark(code = "ru", small = false)
      LangMark(code = "uk", small = false)
      LangMark(code = "ru", small = true)
      LangMark(code = "uk", small = true)
      }
  val watchSummaries =
    @Composable {
      // The two samples differ in quality, dv/hdr, voice and count, covering both flag
      // combinations.
      val ack =
        KhWatch(
          quality = KinoHubStreamInfo.Quality.UHD,
          dv = true,
          hdr = false,
          langs = listOf("ru", "uk"),
          voice = "Дубляж «Пифагор»",
          count = 37,
        )
      // lfv carries a single language against ack's two, so the summary is exercised with both one
      // and several languages.
      val lfv =
        KhWatch(
          quality = KinoHubStreamInfo.Quality.FHD,
          dv = false,
          hdr = true,
          langs = listOf("uk"),
          voice = "Многоголосый «LostFilm»",
          count = 5,
        )
      KhWatchSummary(w = ack)
      KhWatchSummary(w = lfv)
      }
  val availSummaries =
    @Composable {
      // The two samples differ only in the first argument (3 against 8) and the ninth boolean
      // (true against false). Every other argument, including the nulls and 0L, is the same, so
      // any visible difference between the two summaries comes from those two values.
      val availA =
        KinoHubAvail(
          3,
          KinoHubStreamInfo.Quality.UHD,
          null,
          0,
          false,
          false,
          null,
          null,
          true,
          0L,
        )
      val availB =
        KinoHubAvail(
          8,
          KinoHubStreamInfo.Quality.UHD,
          null,
          0,
          false,
          false,
          null,
          null,
          false,
          0L,
        )
      KhAvailSummary(a = availA)
      KhAvailSummary(a = availB)
      }
  val genreChips =
    @Composable {
        // onClick is a no-op, so the chips render and take focus but clicking does nothing.
        KhGenreChips(
          labels =
            listOf(
              "Боевик",
              "Триллер",
              "Драма",
            ),
          onClick = {},
        )
      }
}
