package com.sysalin.tv.domain.model

/** Whether an account is signed in. */
sealed interface AuthState {
    data object Loading : AuthState

    data object SignedOut : AuthState

    data class FullAccount(val userId: String) : AuthState
}

/** One profile of the app (several people share one TV). */
data class UserProfile(
    val id: Int,
    val name: String,
    val avatarColorHex: String? = null,
    val avatarId: String? = null,
    val avatarUrl: String? = null,
    val profileBackgroundId: String? = null,
    val isPrimary: Boolean = false,
)
