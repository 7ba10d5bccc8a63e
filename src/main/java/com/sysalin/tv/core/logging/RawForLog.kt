package com.sysalin.tv.core.logging

/**
 * Marks a value (an account or user id) that is written to the log as it is. Log lines pass
 * such values through here, so every place that logs one unmasked is easy to find.
 */
fun rawForLog(value: String): String = value
