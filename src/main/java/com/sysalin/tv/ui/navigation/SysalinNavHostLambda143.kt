/*
 * Captures a string, three flags, a nav controller, a saved state handle and three states as a
 * Function3 that takes a controller, a Composer and an int.
 */
package com.sysalin.tv.ui.navigation

import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavHostController

/**
 * The captured values are fixed at construction, while each call brings its own controller, which
 * may be null or differ from navController.
 */
class SysalinNavHostLambda143(
    val text: String,
    val flag1: Boolean,
    val flag2: Boolean,
    val flag3: Boolean,
    val navController: NavHostController,
    val savedStateHandle: SavedStateHandle,
    val stateA: State<*>,
    val stateB: State<*>,
    val stateC: State<*>,
) : Function3<NavHostController?,Composer?,Int,Any> {
    /**
     * Forwards the captured values, then the three call arguments, to sysalinNavHostLambda on every
     * invoke.
     */
    override fun invoke(controller: NavHostController?, composer: Composer?, flags: Int): Any = sysalinNavHostLambda(text, flag1, flag2, flag3, navController, savedStateHandle, stateA, stateB, stateC, controller, composer, flags)
}
