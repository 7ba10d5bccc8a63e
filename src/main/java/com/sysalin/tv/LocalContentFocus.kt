package com.sysalin.tv

import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.focus.FocusRequester

/** Whether the app's sidebar is open; content under it holds back focus-driven effects meanwhile. */
val LocalSidebarExpanded = compositionLocalOf { false }

/** The requester of the current screen's content, which the sidebar hands focus back to. */
val LocalContentFocusRequester = staticCompositionLocalOf { FocusRequester() }
