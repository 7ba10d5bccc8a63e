/*
 * Catalog sections to choose from; KinoHubSections.current holds the selected one, starting at
 * ALL.
 */
package com.sysalin.tv.kinohub

enum class KinoHubSection { ALL, MOVIES, SERIES }
