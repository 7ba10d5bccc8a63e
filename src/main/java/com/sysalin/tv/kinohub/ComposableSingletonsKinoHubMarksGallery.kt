package com.sysalin.tv.kinohub

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** Composable singletons */
internal object ComposableSingletonsKinoHubMarksGallery {
  val badgePills =
    @Composable {
        BadgePill(badge = Badge.NEW, scale = true, inScope = false)
        BadgePill(badge = Badge.SOON, scale = true, inScope = false)
        BadgePill(badge = Badge.NEW_EPISODE, scale = true, inScope = false)
        BadgePill(badge = Badge.NEW_SEASON, scale = true, inScope = false)
      }
  val qualityMarks =
    @Composable {
        // QHD is filtered out of both passes, so each other quality appears twice: first outside
        // scope, then in scope.
        KinoHubStreamInfo.Quality.entries.filter {
            quality ->
          quality != KinoHubStreamInfo.Quality.QHD
        }.forEach {
          quality ->
          QualityMark(quality = quality, inScope = false)
        }
        KinoHubStreamInfo.Quality.entries.filter {
            quality ->
          quality != KinoHubStreamInfo.Quality.QHD
        }.forEach {
          quality ->
          QualityMark(quality = quality, inScope = true)
        }
      }
  /**
   * Both HDR text marks share one tint and stroke width so they match. The Dolby marks then repeat
   * with inScope = true.
   */
  val dolbyHdrMarks =
    @Composable {
      val whiteTint = Color.White
      val strokeWidth = 1.25.dp
      DolbyMark(label = KhLabels.vision(), inScope = false)
      DolbyMark(label = KhLabels.atmos(), inScope = false)
      TextMark(
        text = "HDR10+",
        bold = false,
        textFill = whiteTint,
        borderFill = whiteTint,
        strokeWidth = strokeWidth,
      )
      TextMark(
        text = "HDR10",
        bold = false,
        textFill = whiteTint,
        borderFill = whiteTint,
        strokeWidth = strokeWidth,
      )
      DolbyMark(label = KhLabels.vision(), inScope = true)
      DolbyMark(label = KhLabels.atmos(), inScope = true)
      }
  val langMarks =
    @Composable {
      // Each language appears first with inVersion false, then true.
      LangMark(lang = "ru", inVersion = false)
      LangMark(lang = "uk", inVersion = false)
      LangMark(lang = "ru", inVersion = true)
      LangMark(lang = "uk", inVersion = true)
      }
  val watchSummaries =
    @Composable {
      // The two samples differ in quality, hdr/atmos, voice count and num, covering both flag
      // combinations.
      val ack =
        KhWatch(
          quality = KinoHubStreamInfo.Quality.UHD,
          hdr = true,
          atmos = false,
          voices = listOf("ru", "uk"),
          translator = "Дубляж «Пифагор»",
          num = 37,
        )
      val lfv =
        KhWatch(
          quality = KinoHubStreamInfo.Quality.FHD,
          hdr = false,
          atmos = true,
          voices = listOf("uk"),
          translator = "Многоголосый «LostFilm»",
          num = 5,
        )
      KhWatchSummary(w = ack)
      KhWatchSummary(w = lfv)
      }
  val availSummaries =
    @Composable {
      // The samples differ only in the first argument (3 vs 8) and the ninth flag (true vs false),
      // so any visual difference comes from those.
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
        // onGenre is a no-op, so the chips render but selecting one does nothing.
        KhGenreChips(
          genres =
            listOf(
              "Боевик",
              "Триллер",
              "Драма",
            ),
          onGenre = {},
        )
      }
}
