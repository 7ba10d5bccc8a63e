/*
 * Hosts the marks gallery on its own screen. onCreate calls super first, then sets KhMarksGallery
 * as the Compose content.
 */
package com.sysalin.tv.kinohub

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

// Standalone activity that shows the marks gallery.
internal class KhMarksGalleryActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { KhMarksGallery() }
    }
}
