/*
 * Lists seven categories in fixed order, from FAVORITES to ALL.
 */
package com.sysalin.tv.kinohub

internal enum class LiveCat { FAVORITES, UKRAINE, NEWS, SPORT, FUN, REGIONAL, ALL }
