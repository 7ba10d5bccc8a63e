/*
 * Holds one stored composable lambda that renders KhMarksGallery with no arguments.
 */
package com.sysalin.tv.kinohub

import androidx.compose.runtime.Composable

/** Composable singletons */
internal object ComposableSingletonsKhMarksGalleryActivity {
  val marksGallery =
    @Composable {
        KhMarksGallery()
      }
}
