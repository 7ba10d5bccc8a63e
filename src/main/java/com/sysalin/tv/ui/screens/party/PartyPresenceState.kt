/*
 * Four named party presence values; the enum attaches no behavior to them.
 */
package com.sysalin.tv.ui.screens.party

enum class PartyPresenceState {
    Watching,
    Busy,
    Away,
    Offline
}
