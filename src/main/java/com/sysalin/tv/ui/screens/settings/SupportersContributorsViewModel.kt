package com.sysalin.tv.ui.screens.settings

import androidx.lifecycle.ViewModel
import android.content.Context
import com.sysalin.tv.data.repository.GitHubContributorsRepository
import com.sysalin.tv.data.repository.MembershipOverviewRepository
import com.sysalin.tv.data.repository.SponsorsRepository
import com.sysalin.tv.data.repository.SupportersRepository
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/**
 * The supporters and contributors screen. Its screen is not in the first commit.
 */
@HiltViewModel
class SupportersContributorsViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val supportersRepository: SupportersRepository,
    private val sponsorsRepository: SponsorsRepository,
    private val gitHubContributorsRepository: GitHubContributorsRepository,
    private val membershipOverviewRepository: MembershipOverviewRepository,
) : ViewModel()
