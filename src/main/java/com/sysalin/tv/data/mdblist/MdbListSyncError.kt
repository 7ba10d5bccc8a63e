/*
 * Kinds of failure an MdbList sync can report.
 */
package com.sysalin.tv.data.mdblist

enum class MdbListSyncError { UNAVAILABLE, INVALID_RESPONSE, RATE_LIMIT, AUTHORIZATION_REVOKED }
