package com.sysalin.tv.data.local

/** Segments the player may skip on its own; [storedValue] matches the skip-interval type. */
enum class AutoSkipSegmentType(val storedValue: String) {
    INTRO("intro"),
    OUTRO("outro"),
    RECAP("recap");

    companion object {
        /** Null for a value no entry stores. */
        fun fromStoredValue(value: String): AutoSkipSegmentType? =
            entries.firstOrNull { it.storedValue == value }
    }
}
