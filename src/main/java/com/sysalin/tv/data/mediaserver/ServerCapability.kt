/*
 * Lists the features a media server may support, from search to transcoding.
 */
package com.sysalin.tv.data.mediaserver

enum class ServerCapability { SEARCH, EXTERNAL_ID_LOOKUP, USER_STATE_READ, USER_STATE_WRITE, TRANSCODING }
