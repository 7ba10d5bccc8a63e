/*
 * Shows a person's page: the name, a biography cut to four lines, a row of role tabs and a grid
 * with the titles of the selected role. CastDetailScreen collects the view model's state with
 * lifecycle awareness and passes role selection and item clicks down to CastDetailContent.
 * CastDetailContent holds no state of its own apart from a remembered focus requester that it
 * hands to the tabs. Clicking a title sends the item's id and apiType to navigation.
 */
package com.sysalin.tv.ui.screens.cast

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.tv.material3.Button
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.sysalin.tv.domain.model.MetaPreview
import com.sysalin.tv.domain.model.PersonRoleGroup
import com.sysalin.tv.kinohub.KinoHubFilmography
import com.sysalin.tv.ui.theme.SysalinTheme

/** A person's page (credits by role); an item opens its detail page. */
@Composable
fun CastDetailScreen(
    onBackPress: () -> Unit,
    onNavigateToDetail: (id: String, type: String) -> Unit,
    viewModel: CastDetailViewModel = hiltViewModel(),
) {
    // Back goes to the caller's handler instead of the default back dispatch.
    BackHandler(onBack = onBackPress)
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // Maps the clicked MetaPreview to the id and type pair that the navigation callback takes.
    CastDetailContent(uiState, onSelectRole = viewModel::selectRole, onItemClick = { onNavigateToDetail(it.id, it.apiType) })
}

@Composable
fun CastDetailContent(uiState: CastDetailUiState, onSelectRole: (Int) -> Unit, onItemClick: (MetaPreview) -> Unit) {
    val spacing = SysalinTheme.spacing
    // One requester for the selected tab, remembered across recompositions and passed to
    // CastRoleTabsItem together with the selected index.
    val selectedRequester = remember { FocusRequester() }
    Column(modifier = Modifier.fillMaxSize().padding(horizontal = spacing.xxxl, vertical = spacing.xl)) {
        Text(text = uiState.name, style = MaterialTheme.typography.headlineLarge, color = SysalinTheme.colors.textPrimary)
        uiState.biography?.let { bio ->
            Text(text = bio, maxLines = 4, overflow = TextOverflow.Ellipsis, color = SysalinTheme.colors.textSecondary)
        }
        // The error replaces the tabs and the grid only when there are no groups to show. If role
        // groups already exist, they stay on screen and the error text is not shown.
        if (uiState.error != null && uiState.roleGroups.isEmpty()) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text(text = uiState.error, color = SysalinTheme.colors.textSecondary)
            }
            // Leaves the Column's lambda early, so nothing below it is composed in the error case.
            return@Column
        }
        val tabs = CastRoleTabsItem(uiState.roleGroups, uiState.selectedRoleIndex, onSelectRole, selectedRequester)
        LazyRow(horizontalArrangement = Arrangement.spacedBy(spacing.sm), contentPadding = PaddingValues(vertical = spacing.md)) {
            // Tabs are keyed by role name, so role names must be unique within roleGroups. LazyRow
            // rejects duplicate keys.
            itemsIndexed(uiState.roleGroups, key = { _, group -> group.role }) { index, _ -> tabs.invoke(this, index) }
        }
        // getOrNull guards against an index outside the list; for example, index 0 with no groups
        // yet gives an empty grid.
        val items = uiState.roleGroups.getOrNull(uiState.selectedRoleIndex)?.items.orEmpty()
        // Adaptive(160.dp) fits as many columns of at least 160 dp as the width allows. A 700 dp
        // wide grid holds 4 columns, because 5 columns would need 800 dp.
        LazyVerticalGrid(columns = GridCells.Adaptive(160.dp), horizontalArrangement = Arrangement.spacedBy(spacing.md), verticalArrangement = Arrangement.spacedBy(spacing.md)) {
            // Grid cells are keyed by id, so one role's items must not repeat an id.
            items(items, key = { it.id }) { item ->
                Button(onClick = { onItemClick(item) }, modifier = Modifier.width(160.dp)) {
                    Text(text = item.name, maxLines = 2, overflow = TextOverflow.Ellipsis)
                }
            }
        }
    }
}

/** A role tab's label: the role's name and how many titles it has. */
@Composable
internal fun RoleTabContent(
    role: KinoHubFilmography.Role?,
    group: PersonRoleGroup,
    isSelected: Boolean,
    isFocused: MutableState<Boolean>,
) {
    // Uses the Role's label when one is given and otherwise the raw group.role string; for
    // example, a group with 12 titles reads "label · 12". Reading isFocused.value here makes a
    // focus change recompose the tab into the larger style.
    Text(
        text = "${role?.let(KinoHubFilmography::label) ?: group.role} · ${group.items.size}",
        style = if (isSelected || isFocused.value) MaterialTheme.typography.titleSmall else MaterialTheme.typography.bodyMedium,
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
    )
}
