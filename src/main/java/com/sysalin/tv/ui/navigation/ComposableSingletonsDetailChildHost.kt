/*
 * Holds one composable lambda, taking an AnimatedContentScope and a back stack entry, that draws
 * nothing.
 */
package com.sysalin.tv.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

internal val detailChildLambda: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { }
