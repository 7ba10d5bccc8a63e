/*
 * Mutable holder for the active row key and item index.
 */
package com.sysalin.tv.ui.screens.home

class FocusHolder { var activeRowKey: String? = null; var activeItemIndex: Int = 0 }
