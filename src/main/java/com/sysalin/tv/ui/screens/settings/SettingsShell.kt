/*
 * Defines the settings categories and section specs, and the shell that lays them out as a
 * focusable rail, or as top-bar tabs, beside a detail pane. SettingsScreen owns all selection and
 * focus state as remembered holders and passes the holders themselves into the key handlers, item
 * renderers and focus routines. The selected category and whether the pane may take focus are
 * saved across recreation. The rest of the focus bookkeeping is plain remembered state: the
 * category being restored, attempt counters, timing and the running focus job. On first
 * composition the shell focuses either the selected rail entry or, if a section has been opened
 * before, the section's own focus target, and then the pane itself if that fails.
 */
package com.sysalin.tv.ui.screens.settings

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.Icon
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import com.sysalin.tv.ui.theme.SysalinTheme
import androidx.compose.foundation.focusGroup
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.platform.LocalFocusManager
import com.sysalin.tv.ui.screens.detail.requestFocusAfterFrames
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** The settings sections, in rail order; [group] puts a divider between groups. */
enum class SettingsCategory(val group: SettingsRailGroup) {
    PROFILE(SettingsRailGroup.YOU),
    THEME(SettingsRailGroup.LOOK),
    LAYOUT(SettingsRailGroup.LOOK),
    PLAYBACK(SettingsRailGroup.WATCH),
    AUDIO(SettingsRailGroup.WATCH),
    SUBTITLES(SettingsRailGroup.WATCH),
    CONTENT_DISCOVERY(SettingsRailGroup.SERVICES),
    TRACKING(SettingsRailGroup.SERVICES),
    DEBRID(SettingsRailGroup.SERVICES),
    AMBIENT(SettingsRailGroup.SYSTEM),
    ADVANCED(SettingsRailGroup.SYSTEM),
    ABOUT(SettingsRailGroup.SYSTEM),
    DEBUG(SettingsRailGroup.SYSTEM),
    /**
     * PARTY is declared after the SYSTEM entries although its group is SERVICES.
     * defaultSettingsSections also lists it after DEBUG, so startsNewGroup puts a divider before
     * it.
     */
    PARTY(SettingsRailGroup.SERVICES),
}

/** Where a section opens: in the detail pane beside the rail, or as a screen of its own. */
sealed interface SettingsSectionDestination {
    /**
     * Inline sections render in the pane. Route sections only hand their route string to
     * onOpenRoute, and focusing them never changes the selection.
     */
    data object Inline : SettingsSectionDestination
    data class Route(val route: String) : SettingsSectionDestination
}

/** One rail entry / top-bar tab. */
data class SettingsSectionSpec(
    val category: SettingsCategory,
    val destination: SettingsSectionDestination,
    val title: String,
    val icon: ImageVector? = null,
    val rawIconRes: Int? = null,
)

/** The entry at [index] is the first of a new rail group (never the first entry). */
internal fun startsNewGroup(categories: List<SettingsCategory>, index: Int): Boolean =
    index > 0 && categories[index].group != categories[index - 1].group

@JvmName("sectionsStartNewGroup")
internal fun List<SettingsSectionSpec>.startsNewGroup(index: Int): Boolean =
    startsNewGroup(map { it.category }, index)

/** The item at [index] is laid out at least in part in the viewport. */
internal fun LazyListState.isItemVisible(index: Int): Boolean =
    layoutInfo.visibleItemsInfo.any { it.index == index }

/**
 * True only for the four D-pad arrows; centre, enter and back are not counted.
 */
internal val Key.isDirection: Boolean
    get() = this == Key.DirectionUp || this == Key.DirectionDown || this == Key.DirectionLeft || this == Key.DirectionRight

/**
 * One rail entry. Selected and focused look different: selected gets the card background, focused
 * gets the focus background. focusedScale 1f keeps the entry at its size when focused. onFocused
 * runs each time the entry gains focus.
 */
@Composable
fun SettingsRailButton(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
    focusRequester: FocusRequester?,
    onFocused: () -> Unit,
    icon: ImageVector?,
    iconRes: Int?,
    showFocusRing: Boolean,
) {
    Surface(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
            .onFocusChanged { if (it.isFocused) onFocused() },
        shape = ClickableSurfaceDefaults.shape(RoundedCornerShape(SysalinTheme.radii.lg)),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = if (selected) SysalinTheme.colors.backgroundCard else SysalinTheme.colors.background,
            contentColor = if (selected) SysalinTheme.colors.textPrimary else SysalinTheme.colors.textSecondary,
            focusedContainerColor = SysalinTheme.colors.focusBackground,
            focusedContentColor = SysalinTheme.colors.textPrimary,
        ),
        scale = ClickableSurfaceDefaults.scale(focusedScale = 1f),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = SysalinTheme.spacing.md, vertical = SysalinTheme.spacing.sm),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            SettingsIcon(icon, iconRes)
            Text(text = label, style = MaterialTheme.typography.bodyLarge)
        }
    }
}

@Composable
private fun SettingsIcon(icon: ImageVector?, iconRes: Int?) {
    // The vector icon wins when both are set, then the raw drawable. With neither, the early
    // return also skips the spacer, so a label with no icon has no leading gap.
    when {
        icon != null -> Icon(imageVector = icon, contentDescription = null, modifier = Modifier.size(20.dp))
        iconRes != null -> Image(painter = painterResource(iconRes), contentDescription = null, modifier = Modifier.size(20.dp))
        else -> return
    }
    Spacer(Modifier.width(SysalinTheme.spacing.sm))
}

@Composable
fun SettingsRailDivider() {
    // A hairline rule across the rail, with vertical padding, drawn between groups.
    Box(
        Modifier
            .padding(vertical = SysalinTheme.spacing.sm)
            .fillMaxWidth()
            .height(SysalinTheme.spacing.hairline)
            .background(SysalinTheme.colors.border),
    )
}

@Composable
fun SettingsTopBarTab(
    onClick: () -> Unit,
    title: String,
    icon: ImageVector?,
    rawIconRes: Int?,
    isSelected: Boolean,
    focusRequester: FocusRequester?,
    isFallbackFocusTarget: Boolean,
    onFocused: () -> Unit,
    onPositioned: (LayoutCoordinates) -> Unit,
) {
    // The top-bar counterpart of SettingsRailButton. It reports its layout coordinates only while
    // it is the selected tab or the fallback focus target, so only those tabs feed bounds back to
    // the shell.
    Surface(
        onClick = onClick,
        modifier = Modifier
            .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
            .onFocusChanged { if (it.isFocused) onFocused() }
            .onGloballyPositioned { if (isSelected || isFallbackFocusTarget) onPositioned(it) },
        shape = ClickableSurfaceDefaults.shape(RoundedCornerShape(SysalinTheme.radii.lg)),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = if (isSelected) SysalinTheme.colors.backgroundCard else SysalinTheme.colors.background,
            contentColor = if (isSelected) SysalinTheme.colors.textPrimary else SysalinTheme.colors.textSecondary,
            focusedContainerColor = SysalinTheme.colors.focusBackground,
            focusedContentColor = SysalinTheme.colors.textPrimary,
        ),
        scale = ClickableSurfaceDefaults.scale(focusedScale = 1f),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = SysalinTheme.spacing.md, vertical = SysalinTheme.spacing.sm),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            SettingsIcon(icon, rawIconRes)
            Text(text = title, style = MaterialTheme.typography.labelLarge)
        }
    }
}

@Composable
fun SettingsTopBarDivider() {
    // A 20dp-tall vertical hairline with horizontal padding, separating groups of tabs.
    Box(
        Modifier
            .padding(horizontal = SysalinTheme.spacing.sm)
            .width(SysalinTheme.spacing.hairline)
            .height(20.dp)
            .background(SysalinTheme.colors.border),
    )
}

/**
 * The settings shell: the section rail on the left (with [topBar], the sections as tabs across the
 * top) and the selected section in the detail pane. A focused rail entry is selected after a short
 * wait (autoSelectFocusedTab), at once on DOWN (RailKeyDownHandler); on the rail, RIGHT (LEFT in
 * RTL) opens it (DetailKeyHandler), and LEFT from the pane goes back to the selected rail entry
 * when nothing else lies that way (RailExitKeyHandler); across the top, DOWN goes into the pane.
 * The selected section and the pane's focus outlive a route the pane opens (the addon manager):
 * back from it, focus returns to the row that [content]'s focus requester marks.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun SettingsScreen(
    sections: List<SettingsSectionSpec>,
    modifier: Modifier = Modifier,
    topBar: Boolean = false,
    onOpenRoute: (String) -> Unit = {},
    content: @Composable (SettingsCategory, FocusRequester) -> Unit,
) {
    // An empty list draws nothing. Every later step assumes that sections.first() exists.
    if (sections.isEmpty()) return
    // rememberSaveable keeps the selected category across recreation and across a route the pane
    // opens. It starts at the first section.
    val selectedCategory = rememberSaveable { mutableStateOf<SettingsCategory?>(sections.first().category) }
    // Falls back to the first section when the selection is null. remember(sections) rebuilds the
    // derived value when the list changes.
    val selectedOrFirst = remember(sections) { derivedStateOf { selectedCategory.value ?: sections.first().category } }
    // The category of the focused rail entry, or null. Each change restarts the auto-select effect
    // below.
    val focusedTabCategory = remember { mutableStateOf<SettingsCategory?>(null) }
    // Focus-restore bookkeeping shared with focusRail and the key handlers: the category being
    // restored, the name of the category holding rail focus, and whether the rail currently
    // contains focus. railHadFocus is set by the rail's onFocusChanged.
    val railRestoringCategory = remember { mutableStateOf<SettingsCategory?>(null) }
    val railFocusCategoryName = remember { mutableStateOf<String?>(null) }
    val railHadFocus = remember { mutableStateOf(false) }
    // Saveable. Once a section has been opened into the pane, recreation or a return from a route
    // brings focus back to the pane instead of the rail.
    val allowDetailAutofocus = rememberSaveable { mutableStateOf(false) }
    // Each focusRail call increments this and passes the new number to focusRailCategory, so the
    // newest request can be told apart from earlier ones. railFallbackAttempt, the time of the
    // last rail focus change and the running job are kept alongside it.
    val railFocusAttempt = remember { mutableLongStateOf(0L) }
    val railFallbackAttempt = remember { mutableLongStateOf(0L) }
    val lastRailFocusChangeMs = remember { mutableLongStateOf(0L) }
    val railFocusJob = remember { mutableStateOf<Job?>(null) }
    val railListState = rememberLazyListState()
    val railContainerFocusRequester = remember { FocusRequester() }
    val detailFocusRequester = remember { FocusRequester() }
    val sectionFocusRequester = remember { FocusRequester() }
    // One requester per category, rebuilt when sections change. The rail's enter rule and
    // focusRail use them. associate keeps one requester per category, so a repeated category
    // shares one.
    val railFocusRequesters = remember(sections) { sections.associate { it.category to FocusRequester() } }
    val categories = remember(sections) { sections.map { it.category } }
    val topBarCoordinates = remember { mutableStateOf<LayoutCoordinates?>(null) }
    val focusedTabBounds = remember { mutableStateOf<Rect?>(null) }
    // Decides which horizontal key opens the pane from the rail and which one leaves the pane.
    val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl
    val focusManager = LocalFocusManager.current
    val scope = rememberCoroutineScope()

    // Focus selects only Inline sections. A focused Route section, or a category not in sections,
    // leaves the selection as it is.
    val selectFocusedTab: (SettingsCategory) -> Unit = { category ->
        if (sections.firstOrNull { it.category == category }?.destination == SettingsSectionDestination.Inline) {
            selectedCategory.value = category
        }
    }
    // An Inline click selects the section and allows pane focus from now on. It then launches
    // requestFocusAfterFrames on the pane after the selection change.
    val onSectionClick: (SettingsSectionSpec) -> Unit = { spec ->
        when (val destination = spec.destination) {
            SettingsSectionDestination.Inline -> {
                selectedCategory.value = spec.category
                allowDetailAutofocus.value = true
                scope.launch { detailFocusRequester.requestFocusAfterFrames() }
            }
            is SettingsSectionDestination.Route -> onOpenRoute(destination.route)
        }
    }
    // Starts a fresh rail focus attempt. It bumps the attempt counter, cancels any running focus
    // job so two restores do not overlap, and marks the category being restored. Then it runs
    // focusRailCategory in a new job, stored so the next call can cancel it.
    val focusRail: (SettingsCategory) -> Unit = { category ->
        val attempt = railFocusAttempt.longValue + 1L
        railFocusAttempt.longValue = attempt
        railFocusJob.value?.cancel()
        railRestoringCategory.value = category
        railFocusJob.value = scope.launch {
            focusRailCategory(
                category, sections, railListState, railFocusRequesters, railFocusAttempt, attempt,
                railRestoringCategory, railHadFocus, railContainerFocusRequester, railFallbackAttempt, railFocusJob,
            )
        }
    }
    // Rebuilt only when sections, direction or layout change. The handlers receive state holders
    // rather than their values, so they read the current state without being recreated. With
    // topBar only keyDown runs; otherwise, when keyDown does not consume the event, toDetail gets
    // it.
    val railKeys = remember(sections, isRtl, topBar) {
        val keyDown = RailKeyDownHandler(selectFocusedTab, railFocusAttempt, railFocusJob, railRestoringCategory, focusedTabCategory, allowDetailAutofocus)
        val toDetail = DetailKeyHandler(
            isRtl, onSectionClick, railFocusAttempt, railFocusJob, railRestoringCategory, focusedTabCategory,
            selectedCategory, allowDetailAutofocus, sections,
        )
        // Across the top, LEFT and RIGHT move between the tabs.
        val handler: (KeyEvent) -> Boolean = if (topBar) keyDown else { event -> keyDown(event) || toDetail(event) }
        handler
    }
    // Keys are the category names. LazyList keys must be unique, so each category may appear only
    // once in sections.
    val sectionKey: (Int, Any) -> Any = { index, _ -> sections[index].category.name }

    // A LaunchedEffect cancels its previous run when its key changes, so moving focus on restarts
    // the wait. Only an entry that keeps focus gets auto-selected.
    LaunchedEffect(focusedTabCategory.value) {
        autoSelectFocusedTab(selectFocusedTab, focusedTabCategory, lastRailFocusChangeMs)
    }
    // Runs once when the screen enters composition. A screen whose pane has not been opened
    // focuses the selected rail entry. Otherwise it asks the section's own requester first and
    // falls back to the pane container when that request reports failure.
    LaunchedEffect(Unit) {
        if (!allowDetailAutofocus.value) {
            focusRail(selectedOrFirst.value)
        } else if (!sectionFocusRequester.requestFocusAfterFrames()) {
            detailFocusRequester.requestFocusAfterFrames()
        }
    }

    // Focus coming into the rail from the pane lands on the selected tab.
    val railModifier = Modifier
        .focusRequester(railContainerFocusRequester)
        .onFocusChanged { railHadFocus.value = it.hasFocus }
        .focusProperties { enter = { railFocusRequesters[selectedOrFirst.value] ?: FocusRequester.Default } }
        .focusGroup()
        .onPreviewKeyEvent(railKeys)
    // The pane renders only an explicitly selected category, not the selectedOrFirst fallback, and
    // gives the content sectionFocusRequester to mark its focus target. detailFocusRequester on
    // the column lets the shell focus the pane as a whole.
    val pane: @Composable (Modifier) -> Unit = { paneModifier ->
        Column(modifier = paneModifier.padding(SysalinTheme.spacing.xl).focusRequester(detailFocusRequester).focusGroup()) {
            selectedCategory.value?.let { content(it, sectionFocusRequester) }
        }
    }

    // Top-bar layout: the tabs in a LazyRow above the pane. The bar's coordinates go into
    // topBarCoordinates, and the tab renderer gets them together with focusedTabBounds.
    if (topBar) {
        val tabItem = IndexedItemContent(
            sections, sections, railFocusRequesters, onSectionClick, railFocusCategoryName, selectedCategory,
            railHadFocus, focusedTabCategory, railRestoringCategory, topBarCoordinates, focusedTabBounds,
        )
        Column(modifier = modifier.fillMaxSize().background(SysalinTheme.colors.background)) {
            LazyRow(
                state = railListState,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = SysalinTheme.spacing.xl, vertical = SysalinTheme.spacing.lg)
                    .onGloballyPositioned { topBarCoordinates.value = it }
                    .then(railModifier),
                horizontalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.xs),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Keys and content types are derived from sections. The tab renderer built above
                // is called once per index.
                items(count = sections.size, key = IndexedItemKey(sectionKey, sections), contentType = IndexedItemContentType(sections)) { index ->
                    tabItem(this, index)
                }
            }
            // The pane takes all the height left under the bar.
            pane(Modifier.weight(1f).fillMaxWidth())
        }
    } else {
        // Rail layout: a 260dp column of entries, with the pane filling the rest of the width. The
        // same railListState drives whichever of the two lists is shown.
        val sectionItem = SettingsSectionItem(
            sections, categories, railFocusRequesters, onSectionClick, railFocusCategoryName, selectedOrFirst,
            railHadFocus, focusedTabCategory, railRestoringCategory,
        )
        Row(modifier = modifier.fillMaxSize().background(SysalinTheme.colors.background)) {
            LazyColumn(
                state = railListState,
                modifier = Modifier
                    .width(260.dp)
                    .fillMaxHeight()
                    .padding(SysalinTheme.spacing.lg)
                    .then(railModifier),
                verticalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.xs),
            ) {
                // The rail items use the same category-name keys as the tabs. The item renderer
                // gets selectedOrFirst, so an entry is highlighted even before an explicit
                // selection.
                items(count = sections.size, key = IndexedItemKeyAlt(sectionKey, sections), contentType = SettingsSectionKey(sections)) { index ->
                    sectionItem(this, index)
                }
            }
            // After the pane's own handlers, so a slider keeps LEFT/RIGHT for itself.
            pane(
                Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .onKeyEvent(RailExitKeyHandler(isRtl, focusManager, focusRail, selectedOrFirst.value, allowDetailAutofocus)),
            )
        }
    }
}
