/*
 * Draws a TV top navigation bar as a rounded capsule row and moves a white rounded glow under
 * whichever item has focus. Each item records its span (left offset from the capsule and width)
 * into a shared state map through trackTab, and records its focus in hoverTab. A LaunchedEffect in
 * KinoHubTopBar watches these and animates the shared FocusLight's x, w and a. The capsule paints
 * the glow behind its children, and each MenuItem paints a black copy of its content clipped to
 * where the glow overlaps it. Focus is requested through a changing focusRequest value, and
 * KhBarExit.pending makes the first focus after leaving the bar snap the glow instead of sliding
 * it.
 */
package com.sysalin.tv.kinohub

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.focusRestorer
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.Icon
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import kotlin.math.abs
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Outer bar height; the capsule row inside is 48dp below an 8dp top padding, which leaves 8dp free
 * at the bottom.
 */
val KinoHubTopBarHeight = 64.dp

// Seat indicator color.
private val SeatOrange = Color(0xFFE04828)
// Semi-transparent bar fill.
private val CapsuleFill = Color(0xD1121215)
private val CapsuleEdge = Color(0x14FFFFFF)
private val ItemText = Color(0xFFD6D6DC)
/**
 * Ease-out curve used for the glow's fade-in, also visible to the rest of the module.
 */
internal val LightEase = CubicBezierEasing(0.2f, 0f, 0f, 1f)

/**
 * Top navigation bar: a capsule with the wordmark, the tabs, search and
 * settings and a clock. A glow slides to the focused item, and a dark copy
 * of the item's content is clipped to the glow.
 */
@Composable
fun KinoHubTopBar(
    selected: KinoHubTab,
    overImage: Boolean,
    live: Boolean,
    focusRequest: Int,
    onFocusInside: (Boolean) -> Unit,
    onSelect: (KinoHubTab) -> Unit,
    modifier: Modifier = Modifier,
    // The selected tab's requester.
    requester: FocusRequester = remember { FocusRequester() },
) {
    // Label switch: the Ukrainian strings are used only when the UI language code equals "uk".
    val uk = KinoHubStreamLabels.uiLanguage() == "uk"
    // Keyed on focusRequest, so each new value restarts the attempt; zero means no request.
    LaunchedEffect(focusRequest) {
        if (focusRequest != 0) {
            // Retry until the selected item can take focus.
            repeat(10) {
                // requestFocus returns false while the target is not yet placed or focusable; ten
                // tries 40ms apart give it about 400ms, after which the request is dropped without
                // error.
                if (requester.requestFocus(FocusDirection.Enter)) return@LaunchedEffect
                delay(40)
            }
        }
    }
    // The LIVE tab is present only when live is true, so the bar shows four or five text tabs.
    val tabs = buildList {
        add(KinoHubTab.HOME to if (uk) "Головна" else "Главная")
        add(KinoHubTab.MOVIES to if (uk) "Фільми" else "Фильмы")
        add(KinoHubTab.SERIES to if (uk) "Серіали" else "Сериалы")
        if (live) add(KinoHubTab.LIVE to "ТВ")
        add(KinoHubTab.MINE to if (uk) "Моє" else "Моё")
    }
    // Spans are stored relative to the capsule's left edge, the same origin the glow is drawn in;
    // as state, a new span re-keys the glow effect.
    val spans = remember { mutableStateMapOf<KinoHubTab, Span>() }
    val capsuleX = remember { mutableFloatStateOf(0f) } // row left in root coords
        // Tab whose item currently holds focus, or null when none does; only trackTab writes it.
        val hoverTab = remember { mutableStateOf<KinoHubTab?>(null) }
    val light = remember { FocusLight() }
    // Remembers whether focus was inside the row at the previous change, so only a real exit sets
    // the pending flag.
    var anyFocused by remember { mutableStateOf(false) }

    // Slide the light capsule to whatever has focus.
    val target = hoverTab.value?.let { spans[it] }
    // Keyed on the tab and its span, so the effect reruns when focus moves and also when a span is
    // first recorded or changes; a rerun cancels the child animations it launched before.
    LaunchedEffect(hoverTab.value, target) {
        val tab = hoverTab.value
        val span = tab?.let { spans[it] }
        // No focused item: fade out over 100ms but keep x and w, which is why the next focus
        // checks alpha before choosing to slide.
        if (tab == null) {
            light.a.animateTo(0f, tween(100))
            return@LaunchedEffect
        }
        // Focus can arrive before the item is laid out; since target is a key, the effect runs
        // again once the span exists.
        val s = span ?: return@LaunchedEffect
        // Slide only while the glow is visible. When it is faded out, or focus comes back after a
        // bar exit, jump to the new span so it does not sweep from a stale position.
        val back = KhBarExit.pending
        // The flag is consumed here, so only the first focus after an exit snaps.
        KhBarExit.pending = false
        if (light.a.value >= 0.05f && !back) {
            // Duration grows with distance at 0.06ms per pixel and is clamped to 160..300. A
            // 1000px move gives 160 + 60 = 220ms; a 3000px move gives 340, clamped to 300.
            val dur = (160 + abs(s.x - light.x.value) * 0.06f)
                .toInt()
                .coerceIn(160, 300)
            // x, width and alpha run as parallel child coroutines of the effect.
            launch { animateLightX(light, s, dur) }
            launch { animateLightW(light, s, dur) }
            launch { light.a.animateTo(1f, tween(160, easing = LightEase)) }
        } else {
            light.x.snapTo(s.x)
            light.w.snapTo(s.w)
            light.a.animateTo(1f, tween(160, easing = LightEase))
        }
    }

    Box(
        modifier = modifier.fillMaxWidth().height(KinoHubTopBarHeight),
        contentAlignment = Alignment.TopStart,
    ) {
        // Position is read after the outer padding, so capsuleX is the capsule's own left edge,
        // and drawBehind sits before the inner padding, so the glow is drawn in that same origin
        // as the spans. focusRestorer sends focus entering the row to the previously focused
        // child, falling back to requester.
        Row(
            modifier = Modifier
                .padding(start = 52.dp, end = 52.dp, top = 8.dp)
                .fillMaxWidth()
                .height(48.dp)
                .onGloballyPositioned { capsuleX.floatValue = it.positionInRoot().x }
                .background(CapsuleFill, CircleShape)
                .border(1.dp, CapsuleEdge, CircleShape)
                .drawBehind {
                    // Light state is read in the draw phase, so animation frames redraw without
                    // recomposing the row.
                    val a = light.a.value
                    if (a > 0.01f) {
                        // The 40dp glow matches MenuItem's height and is centred in the 48dp
                        // capsule, starting 4dp from its top.
                        val r = 40.dp.toPx()
                        drawRoundRect(
                            Color.White.copy(alpha = a),
                            Offset(light.x.value, (size.height - r) / 2f),
                            Size(light.w.value, r),
                            CornerRadius(r / 2f),
                        )
                    }
                }
                .padding(start = 18.dp, end = 20.dp)
                .onFocusChanged {
                    // Focus leaving the bar marks a pending exit.
                    if (anyFocused && !it.hasFocus) KhBarExit.pending = true
                    anyFocused = it.hasFocus
                    // Reported on every focus change of the row, entering and leaving alike.
                    onFocusInside(it.hasFocus)
                }
                .focusRestorer(requester),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Image(
                painterResource(com.sysalin.tv.R.drawable.kh_topbar_wordmark),
                contentDescription = "КіноХаб",
                modifier = Modifier.height(18.dp),
                contentScale = ContentScale.Fit,
            )
            Spacer(Modifier.width(26.dp))
            Row(
                horizontalArrangement = Arrangement.spacedBy(2.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Only the selected item gets requester attached, so both the focus request and
                // focusRestorer target it; when SEARCH or SETTINGS is selected it is attached in
                // the icon loop below.
                tabs.forEach { (tab, label) ->
                    MenuItem(
                        selected = tab == selected,
                        focused = hoverTab.value == tab,
                        light = light,
                        capsuleX = { capsuleX.floatValue },
                        modifier = Modifier
                            .then(if (tab == selected) Modifier.focusRequester(requester) else Modifier)
                            .trackTab(spans, capsuleX, hoverTab, tab),
                        onClick = { onSelect(tab) },
                    ) { color, mod ->
                        Text(
                            label,
                            mod,
                            color = color,
                            fontSize = 17.sp,
                            fontWeight = if (tab == selected) FontWeight.Bold else FontWeight.SemiBold,
                        )
                    }
                }
            }
            // Takes all remaining width, pushing the icons and the clock to the capsule's right
            // end.
            Spacer(Modifier.weight(1f))
            listOf(
                Triple(KinoHubTab.SEARCH, Icons.Default.Search, if (uk) "Пошук" else "Поиск"),
                Triple(KinoHubTab.SETTINGS, Icons.Default.Settings, if (uk) "Налаштування" else "Настройки"),
            ).forEach { (tab, icon, label) ->
                MenuItem(
                    selected = tab == selected,
                    focused = hoverTab.value == tab,
                    light = light,
                    capsuleX = { capsuleX.floatValue },
                    modifier = Modifier
                        .then(if (tab == selected) Modifier.focusRequester(requester) else Modifier)
                        .trackTab(spans, capsuleX, hoverTab, tab),
                    isIcon = true,
                    onClick = { onSelect(tab) },
                ) { tint, mod ->
                    Icon(icon, label, modifier = mod.size(20.dp), tint = tint)
                }
                Spacer(Modifier.width(4.dp))
            }
            Spacer(Modifier.width(14.dp))
            Clock()
        }
    }
}

/**
 * Records the item's span on every layout and keeps hoverTab on the focused item. On losing focus
 * it clears hoverTab only if it still names this tab, so the gain on the next item is kept
 * whichever of the two callbacks runs first.
 */
private fun Modifier.trackTab(
    spans: MutableMap<KinoHubTab, Span>,
    capsuleXRef: MutableFloatState,
    hoverTab: MutableState<KinoHubTab?>,
    tab: KinoHubTab,
): Modifier = onGloballyPositioned { c ->
    spans[tab] = Span(c.positionInRoot().x - capsuleXRef.floatValue, c.size.width.toFloat())
}.onFocusChanged {
    if (!it.isFocused) {
        if (hoverTab.value == tab) hoverTab.value = null
    } else {
        hoverTab.value = tab
    }
}

/**
 * Draws one clickable bar item: the content is called twice, once in its normal color and once in
 * black clipped to the glow, with a row of seat dots below. content receives the color and a
 * modifier that must be applied for the clipping to work.
 */
@Composable
private fun MenuItem(
    selected: Boolean,
    focused: Boolean,
    light: FocusLight,
    capsuleX: () -> Float,
    modifier: Modifier,
    isIcon: Boolean = false,
    onClick: () -> Unit,
    content: @Composable (Color, Modifier) -> Unit,
) {
    // This item's content left edge relative to the capsule, used to move glow coordinates into
    // local space.
    val myX = remember { mutableFloatStateOf(0f) }
    // Seat indicator progress for the selected item.
    val seatP by animateFloatAsState(
        if (selected) 1f else 0f,
        tween(if (selected) 260 else 100),
        label = "seats",
    )

    // All container and content colors are fixed and focusedScale is 1, so the surface itself
    // shows no focus change; the glow is the only focus cue, while pressing still scales to 0.96.
    Surface(
        onClick = onClick,
        modifier = modifier.height(40.dp).then(if (isIcon) Modifier.width(40.dp) else Modifier),
        shape = ClickableSurfaceDefaults.shape(shape = CircleShape),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = Color.Transparent,
            contentColor = ItemText,
            focusedContainerColor = Color.Transparent,
            focusedContentColor = ItemText,
            pressedContainerColor = Color.Transparent,
            pressedContentColor = ItemText,
        ),
        scale = ClickableSurfaceDefaults.scale(focusedScale = 1f, pressedScale = 0.96f),
    ) {
        // Text items get 18dp side padding; icon items are a fixed 40dp square.
        val slot = Modifier.fillMaxHeight().padding(horizontal = if (isIcon) 0.dp else 18.dp)
            .then(if (isIcon) Modifier.width(40.dp) else Modifier)
        Box(modifier = slot, contentAlignment = Alignment.Center) {
            // Base content, then a dark copy of it clipped to the glow span.
            Box(
                modifier = Modifier.offset(y = if (isIcon) (-2).dp else 0.dp),
                contentAlignment = Alignment.Center,
            ) {
                // Base copy: white when selected, the normal item color otherwise.
                content(if (selected) Color.White else ItemText, Modifier)
                // The black copy lays out identically and overlaps the base copy exactly.
                content(
                    Color.Black,
                    Modifier
                    // Clip the dark copy to the part of the glow that overlaps this item.
                    .onGloballyPositioned { myX.floatValue = it.positionInRoot().x - capsuleX() }
                    .graphicsLayer { alpha = light.a.value }
                    .drawWithContent {
                        // Glow span in this copy's coordinates: a glow at x=120 with width 90 over
                        // a copy at 150 gives bx=-30 and ex=60, so the clip covers the copy's
                        // first 60px.
                        val bx = light.x.value - myX.floatValue
                        val ex = bx + light.w.value
                        // When faded out or with no overlap the black copy is not drawn at all, so
                        // the base copy shows alone.
                        if (light.a.value > 0.01f && ex > 0f && bx < size.width) {
                            val h = size.height
                            val saved = drawContext.size
                            // Restored in finally so the clip cannot leak into later drawing even
                            // if drawContent throws.
                            drawContext.canvas.save()
                            try {
                                drawContext.transform.clipRect(
                                    bx,
                                    0f,
                                    ex,
                                    h,
                                    ClipOp.Intersect,
                                )
                                drawContent()
                            } finally {
                                drawContext.canvas.restore()
                                drawContext.size = saved
                            }
                        }
                    },
                )
            }
            // Seat dots under the item; on a selected item they light up one after another.
            val n = if (isIcon) 3 else 5
            // Dots sit 4dp above the item's bottom in a 4dp-tall strip, 37dp wide for five dots or
            // 22dp for three.
            Canvas(Modifier.align(Alignment.BottomCenter).padding(bottom = 4.dp).size(width = if (isIcon) 22.dp else 37.dp, height = 4.dp)) {
                // Nothing is drawn while the progress is near zero, the usual state of unselected
                // items.
                if (seatP <= 0.01f) return@Canvas
                val gap = 5.dp.toPx()
                // Free space shared between dots: (37 - 5·5) / 4 = 3dp for text items and (22 -
                // 3·5) / 2 = 3.5dp for icons, so the last dot ends exactly at the right edge.
                val step = (size.width - gap * n) / (n - 1)
                for (i in 0 until n) {
                    // When selected, dot i fills during its own slice of progress: with n=5 and
                    // seatP=0.5, 3 - i gives dots 0 to 2 full and dots 3 and 4 empty, and the last
                    // dot is full only at 5/6. When deselected, every dot fades together with
                    // seatP over 100ms.
                    val claimed = if (selected) (seatP * (n + 1) - i).coerceIn(0f, 1f) else seatP
                    drawRoundRect(
                        SeatOrange.copy(alpha = claimed),
                        Offset(i * (gap + step), 0f),
                        Size(gap, size.height),
                        CornerRadius(1.5.dp.toPx()),
                    )
                }
            }
        }
    }
}

/**
 * Shows local time as HH:mm, re-read every 15 seconds, so a minute change appears up to 15 seconds
 * late; the loop ends when Clock leaves composition.
 */
@Composable
private fun Clock() {
    var now by remember { mutableStateOf(LocalTime.now()) }
    LaunchedEffect(Unit) {
        while (true) {
            now = LocalTime.now()
            delay(15_000)
        }
    }
    Text(
        now.format(DateTimeFormatter.ofPattern("HH:mm")),
        color = ItemText,
        fontSize = 17.sp,
        fontWeight = FontWeight.SemiBold,
    )
}
