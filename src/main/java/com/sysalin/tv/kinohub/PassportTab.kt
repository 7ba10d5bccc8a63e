/*
 * Lists five tabs in declaration order, from VIDEO to GUIDE.
 */
package com.sysalin.tv.kinohub

internal enum class PassportTab { VIDEO, SOUND, LANGUAGES, FILE, GUIDE }
