/*
 * Turns a nav controller into a PartyMedia callback whose every call runs openPartyMedia on that
 * same controller.
 */
package com.sysalin.tv.ui.navigation

import androidx.navigation.NavHostController
import com.sysalin.tv.core.party.PartyMedia

internal class PlayerScreenOpenPartyMedia(private val navController: NavHostController) : Function1<PartyMedia,Unit> {
    override fun invoke(partyMedia: PartyMedia) = openPartyMedia(navController, partyMedia)
}
