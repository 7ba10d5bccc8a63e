package com.sysalin.tv.kinohub

// Badge kinds a card can carry: NEW, SOON, NEW_EPISODE, NEW_SEASON.
internal enum class Badge { NEW, SOON, NEW_EPISODE, NEW_SEASON }
