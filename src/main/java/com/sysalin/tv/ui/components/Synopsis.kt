/*
 * Shows a description clipped to a few lines that turns into a focusable, clickable "Read more"
 * row only when the text overflows, and a full-screen dialog for reading the whole text.
 * SynopsisDescription learns about truncation from its own text layout and reports it through a
 * callback. When asked, it swaps in shorter text from trimAtWord and lays out again until that
 * text fits. SynopsisOverlay keeps one scroll target and at most one coroutine job that eases the
 * scroll toward it frame by frame. D-pad presses move that target by half a viewport, and a
 * scrollbar and bottom fade are drawn over the viewport.
 */
package com.sysalin.tv.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.sysalin.tv.R
import com.sysalin.tv.ui.screens.ambient.AmbientDialogEffect
import com.sysalin.tv.ui.screens.detail.requestFocusAfterFrames
import com.sysalin.tv.ui.theme.SysalinTheme
import com.sysalin.tv.ui.util.contentTextDirection
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.math.abs

/**
 * Every interactive modifier hangs on isTruncated. While the text fits, the Column gets a plain
 * Modifier, so it takes no focus, does nothing on click and ignores the focus requesters.
 */
@Composable
fun SynopsisDescription(
    description: String,
    onShowFullDescription: () -> Unit,
    modifier: Modifier = Modifier,
    maxLines: Int = 8,
    focusRequester: FocusRequester? = null,
    upFocusRequester: FocusRequester? = null,
    downFocusRequester: FocusRequester? = null,
    onFocused: () -> Unit = {},
    onTruncationChanged: (Boolean) -> Unit = {},
    textStyle: TextStyle? = null,
    textColor: Color? = null,
    focusBorder: Color? = null,
    /**
     * When true, overflowing text is clipped and trimmed back to the last
     * complete word with a single ellipsis appended, instead of using the
     * default ellipsis overflow.
     */
    wordBoundaryEllipsis: Boolean = false,
    /**
     * When true, the "Read more" label is transparent until the row is
     * focused instead of being shown faintly at rest.
     */
    readMoreOnlyWhenFocused: Boolean = false
) {
    // Only updated while the truncated modifier chain is attached, since onFocusChanged lives
    // inside it.
    var isFocused by remember { mutableStateOf(false) }
    // Keyed on description and maxLines, so it goes back to false when either changes and is kept
    // in saved state across recreation.
    var isTruncated by rememberSaveable(description, maxLines) { mutableStateOf(false) }
    // Starts as the full description. With wordBoundaryEllipsis the layout callback replaces it
    // with trimmed text, and the keys put the full text back when the inputs change.
    var displayText by remember(description, maxLines) { mutableStateOf(description) }
    val interactionSource = remember { MutableInteractionSource() }
    // The row is shifted left by this amount and then padded by the same amount, so the text stays
    // lined up with its neighbours while the focus background reaches 12dp past it on each side.
    val readMoreIndentStart = 12.dp
    // Read the label here so it can be attached as the row's contentDescription.
    val readMoreLabel = stringResource(R.string.hero_synopsis_read_more)

    // Runs on the first composition with false and again on every change, so callers always see
    // the current truncation state.
    LaunchedEffect(isTruncated) {
        onTruncationChanged(isTruncated)
    }

    Column(
        modifier = modifier.then(
            if (isTruncated) {
                // Order matters here. The offset comes first and the padding last, so the
                // background and border wrap the padded area around the text. The background is a
                // bit brighter (0.12 instead of 0.1 alpha) when a focus border is also drawn.
                Modifier
                    .offset(x = -readMoreIndentStart)
                    .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
                    .onFocusChanged {
                        isFocused = it.isFocused
                        // onFocused fires only when focus is gained, not when it is lost.
                        if (it.isFocused) onFocused()
                    }
                    .background(
                        color = if (isFocused) Color.White.copy(alpha = if (focusBorder != null) 0.12f else 0.1f) else Color.Transparent,
                        shape = RoundedCornerShape(8.dp)
                    )
                    .then(
                        if (focusBorder != null && isFocused) {
                            Modifier.border(
                                width = 1.5.dp,
                                color = focusBorder,
                                shape = RoundedCornerShape(8.dp)
                            )
                        } else {
                            Modifier
                        }
                    )
                    .then(
                        if (upFocusRequester != null || downFocusRequester != null) {
                            // Only the directions that were given are overridden; the others keep
                            // the default focus search.
                            Modifier.focusProperties {
                                if (upFocusRequester != null) up = upFocusRequester
                                if (downFocusRequester != null) down = downFocusRequester
                            }
                        } else {
                            Modifier
                        }
                    )
                    .clickable(
                        interactionSource = interactionSource,
                        indication = null,
                        onClick = onShowFullDescription
                    )
                    .semantics {
                        // Gives the whole row a button role labelled with the "Read more" string,
                        // for accessibility services.
                        role = Role.Button
                        contentDescription = readMoreLabel
                    }
                    .padding(horizontal = readMoreIndentStart, vertical = 8.dp)
            } else {
                Modifier
            }
        )
    ) {
        // The text direction is computed from the full description even while a trimmed
        // displayText is shown.
        Text(
            text = displayText,
            color = textColor ?: SysalinTheme.colors.textPrimary,
            style = (textStyle?.let { MaterialTheme.typography.bodyMedium.merge(it) }
                ?: MaterialTheme.typography.bodyMedium)
                .copy(textDirection = contentTextDirection(description)),
            maxLines = maxLines,
            overflow = if (wordBoundaryEllipsis) TextOverflow.Clip else TextOverflow.Ellipsis,
            onTextLayout = { result ->
                if (displayText == description) {
                    // Only the layout of the untrimmed text decides isTruncated. A trimmed text
                    // that fits reports no overflow and must not clear the flag, or the "Read
                    // more" row would vanish.
                    if (result.hasVisualOverflow != isTruncated) {
                        isTruncated = result.hasVisualOverflow
                    }
                    if (wordBoundaryEllipsis && result.hasVisualOverflow) {
                        // Takes the end offset of the last allowed line (index maxLines - 1, so 7
                        // for 8 lines) with trailing whitespace excluded. Overflow means that line
                        // exists.
                        val lastIdx = result.getLineEnd(maxLines - 1, visibleEnd = true)
                        displayText = trimAtWord(description, lastIdx)
                    }
                } else {
                    // displayText now ends with the ellipsis. It is stripped, and visibleEnd is
                    // set to the stripped length minus one, so trimAtWord cuts at least three
                    // characters deeper before walking back to a space. For example, "alpha beta
                    // gamma…" gives a cut at 13 and the space at 10, so the result is "alpha
                    // beta…".
                    if (wordBoundaryEllipsis && result.hasVisualOverflow) {
                        // The trimmed text still overflows: trim it further
                        // until it fits on a word boundary.
                        val trimmedAfter = trimAtWord(displayText.removeSuffix("…"), displayText.length - 2)
                        // Each assignment triggers a new layout and a new callback. The loop stops
                        // once the text no longer overflows or is not trimmed further.
                        displayText = trimmedAfter
                    }
                }
            }
        )
        // The label is always composed while truncated, even when transparent, so the row keeps
        // the same height whether it has focus or not.
        if (isTruncated) {
            // Focused: primary color. Otherwise transparent when the label
            // should only show on focus, else a faint secondary color.
            val labelColor = when {
                isFocused -> SysalinTheme.colors.textPrimary
                readMoreOnlyWhenFocused -> Color.Transparent
                else -> SysalinTheme.extendedColors.textSecondary
            }
            Text(
                text = readMoreLabel,
                style = MaterialTheme.typography.labelMedium,
                color = labelColor,
                modifier = Modifier.padding(top = 4.dp)
            )
        }
    }
}

/**
 * Trims [text] so the cut lands after a complete word, then appends a single
 * ellipsis. Walks back from just before [visibleEnd] to the last space so a
 * token isn't cut in half. A space in the first half of the visible region is
 * ignored, falling back to the raw cut so something stays on screen.
 * @param visibleEnd The end offset of the last visible line, as reported by
 * `getLineEnd(line, visibleEnd = true)`.
 */
fun trimAtWord(text: String, visibleEnd: Int): String {
    // Backs off two characters from the visible end and clamps the value into the string. For "The
    // quick brown fox jumps" with visibleEnd 20, the cut is 18 and windowStart is 9. The last
    // space at or before 18 is at 15, so the result is "The quick brown…".
    val cut = (visibleEnd - 2).coerceIn(0, text.length)
    val windowStart = cut / 2
    // Searches backward from cut, including cut itself. It returns -1 when there is no space, and
    // -1 is never above windowStart, so the raw cut is used.
    val lastWs = text.lastIndexOf(' ', startIndex = cut)
    val wordBoundary = if (lastWs > windowStart) lastWs else cut
    // If the cut falls inside an unclosed «…» quote, cut before the opening
    // quote instead, as long as that keeps more than half of the visible region.
    val openQuote = text.lastIndexOf('«', startIndex = wordBoundary)
    val closeQuote = text.lastIndexOf('»', startIndex = wordBoundary)
    // When neither quote occurs, both indices are -1 and wordBoundary is kept. The opening quote
    // wins only if it comes after the last closing quote and lies past windowStart.
    val cleanCut = if (openQuote > closeQuote && openQuote > windowStart) openQuote else wordBoundary
    // substring drops the character at cleanCut, either the space or the opening quote. Trailing
    // separators are trimmed so the ellipsis never follows a comma, dash or bracket. A cleanCut of
    // 0 yields just the ellipsis.
    return text.substring(0, cleanCut).trimEnd(' ', ',', ';', ':', '«', '(', '—', '–', '-') + "…"
}

/**
 * The dialog's key handler, the LaunchedEffect and requestSmoothScroll all share
 * requestedScrollPosition and smoothScrollJob. The target is always read from or written to that
 * state rather than derived from the live scroll value while a job runs.
 */
@Composable
fun SynopsisOverlay(
    title: String,
    description: String,
    onDismiss: () -> Unit,
    /**
     * When true, the body column is capped at 600dp wide, uses a larger
     * reading font, and shows a fade at the bottom while more text remains
     * below. Otherwise the body takes 78% of the width.
     */
    readingMode: Boolean = false
) {
    val scrollState = rememberScrollState()
    val scope = rememberCoroutineScope()
    val scrollFocusRequester = remember { FocusRequester() }
    var requestedScrollPosition by remember { mutableIntStateOf(0) }
    var smoothScrollJob: Job? by remember { mutableStateOf(null) }
    // Runs on opening and whenever the description changes. It stops any running animation, resets
    // the target and jumps to the top, then moves focus into the scroll box so key presses reach
    // it. The second scrollTo(0) puts the view back at the top once the focus request has gone
    // through.
    LaunchedEffect(description) {
        smoothScrollJob?.cancel()
        requestedScrollPosition = 0
        scrollState.scrollTo(0)
        scrollFocusRequester.requestFocusAfterFrames()
        scrollState.scrollTo(0)
    }

    // Records the target position; a running scroll job picks up the new
    // target, otherwise a new job is started that moves towards it frame by frame.
    fun requestSmoothScroll(target: Int) {
        // Clamped to the scrollable range so the loop below has a reachable goal.
        requestedScrollPosition = target.coerceIn(0, scrollState.maxValue)
        val job = smoothScrollJob
        // While a job runs, only the target changes. The running loop reads
        // requestedScrollPosition on every pass, so quick repeated presses extend the current
        // motion instead of starting a new one.
        if (job != null && job.isActive) return
        smoothScrollJob = scope.launch {
            scrollState.scroll {
                while (scrollState.value != requestedScrollPosition) {
                    // Each frame moves half of the remaining distance, and the rest in one go once
                    // it is within a pixel. For example, 400px away gives steps of about 200, 100,
                    // 50, 25 and so on.
                    val remaining = (requestedScrollPosition - scrollState.value).toFloat()
                    withFrameNanos { }
                    val step = if (abs(remaining) > 1f) remaining / 2f else remaining
                    // A scrollBy that consumes nothing means an edge was hit, so the loop ends
                    // instead of spinning on a target it cannot reach.
                    if (scrollBy(step) == 0f) break
                }
            }
        }
    }

    // usePlatformDefaultWidth = false lets the dialog content fill the whole screen instead of the
    // platform's default dialog width.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            usePlatformDefaultWidth = false
        )
    ) {
        AmbientDialogEffect(onDismiss)
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.linearGradient(
                        colors = listOf(
                            Color(0xFF070707),
                            Color(0xFF101010),
                            Color(0xFF151515)
                        )
                    )
                )
                .padding(
                    horizontal = SysalinTheme.spacing.xxxl,
                    vertical = SysalinTheme.spacing.xl
                ),
            contentAlignment = Alignment.TopStart
        ) {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.spacedBy(SysalinTheme.spacing.md),
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = title,
                    style = MaterialTheme.typography.headlineSmall,
                    fontWeight = FontWeight.SemiBold,
                    color = Color.White
                )

                // Pixel sizes for the scrollbar drawn below: an 8dp top and bottom inset, a track
                // 6dp from the right edge and a thumb at least 36dp tall.
                val scrollbarInset = 8.dp
                val scrollbarGutter = 6.dp
                val minThumbHeight = 36.dp
                Box(
                    modifier = Modifier
                        .then(
                            if (readingMode) {
                                // Reading mode: cap the column at 600dp so
                                // long prose wraps at a comfortable line length.
                                Modifier
                                    .widthIn(max = 600.dp)
                                    .fillMaxWidth()
                            } else {
                                Modifier.fillMaxWidth(0.78f)
                            }
                        )
                        .weight(1f)
                        .drawWithContent {
                            // This modifier sits before verticalScroll, so size is the visible
                            // viewport. The fade and the scrollbar stay fixed while the text
                            // scrolls under them.
                            drawContent()
                            // The fade shows only in reading mode and only while content remains
                            // below; it disappears at the bottom.
                            if (readingMode && scrollState.value < scrollState.maxValue) {
                                val fadeHeight = 56.dp.toPx()
                                drawRect(
                                    brush = Brush.verticalGradient(
                                        0f to Color(0x00111111),
                                        1f to Color(0xFF111111),
                                        startY = size.height - fadeHeight,
                                        endY = size.height
                                    ),
                                    topLeft = Offset(0f, size.height - fadeHeight),
                                    size = Size(size.width, fadeHeight)
                                )
                            }
                            val scrollMax = scrollState.maxValue.toFloat()
                            // Text that fits without scrolling gets no scrollbar.
                            if (scrollMax <= 0f) return@drawWithContent
                            val viewportHeight = size.height
                            val inset = scrollbarInset.toPx()
                            val usableHeight = (viewportHeight - inset * 2).coerceAtLeast(0f)
                            val totalHeight = viewportHeight + scrollMax
                            // The thumb takes the viewport's share of the total content height. At
                            // density 1, a 600px viewport with scrollMax 1200 gives a usable
                            // height of 584 and a thumb of 584 × 600 / 1800 ≈ 195, within the 36
                            // to 584 clamp.
                            val thumbHeight = (usableHeight * viewportHeight / totalHeight)
                                .coerceAtLeast(minThumbHeight.toPx())
                                .coerceAtMost(usableHeight)
                            val progress = scrollState.value / scrollMax
                            // Halfway through (progress 0.5), the thumb top sits at 8 + (584 −
                            // 195) × 0.5 ≈ 202.
                            val thumbTop = inset + (usableHeight - thumbHeight) * progress
                            val trackX = size.width - scrollbarGutter.toPx()
                            drawLine(
                                color = Color.White.copy(alpha = 0.07f),
                                start = Offset(trackX, inset),
                                end = Offset(trackX, viewportHeight - inset),
                                strokeWidth = 1.dp.toPx(),
                                cap = StrokeCap.Round
                            )
                            drawLine(
                                color = Color.White.copy(alpha = 0.30f),
                                start = Offset(trackX, thumbTop),
                                end = Offset(trackX, thumbTop + thumbHeight),
                                strokeWidth = 2.5.dp.toPx(),
                                cap = StrokeCap.Round
                            )
                        }
                        .onPreviewKeyEvent { event ->
                            if (event.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                            val job = smoothScrollJob
                            // With no animation running, the target is resynced to where the view
                            // actually is, so a press starts from the visible position. During an
                            // animation, presses add to the pending target.
                            if (job?.isActive != true) {
                                requestedScrollPosition = scrollState.value
                            }
                            // Each press moves half a viewport.
                            val step = scrollState.viewportSize / 2
                            when (event.key) {
                                Key.DirectionDown -> {
                                    // The arrow key is consumed, so focus does not leave the text
                                    // box. Other keys and key-up events return false and pass on.
                                    requestSmoothScroll(requestedScrollPosition + step)
                                    true
                                }
                                Key.DirectionUp -> {
                                    requestSmoothScroll(requestedScrollPosition - step)
                                    true
                                }
                                else -> false
                            }
                        }
                        .focusRequester(scrollFocusRequester)
                        .semantics { contentDescription = title }
                        .focusable()
                        .semantics { contentDescription = title }
                        .verticalScroll(scrollState),
                    contentAlignment = Alignment.TopStart
                ) {
                    Text(
                        text = description,
                        style = MaterialTheme.typography.bodyLarge.copy(
                            textDirection = contentTextDirection(description)
                        ).let {
                            // In reading mode, the font is set to 19sp with a 30sp line height and
                            // zero letter spacing.
                            if (readingMode) {
                                // Larger reading font with more line spacing.
                                it.copy(fontSize = 19.sp, letterSpacing = 0.sp, lineHeight = 30.sp)
                            } else {
                                it
                            }
                        },
                        color = Color.White.copy(alpha = 0.92f),
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(end = SysalinTheme.spacing.lg)
                    )
                }

                // The dismiss hint is drawn at 0.4 alpha in normal mode and 0.6 alpha in reading
                // mode.
                Text(
                    text = stringResource(R.string.hero_synopsis_dismiss_hint),
                    style = if (readingMode) {
                        MaterialTheme.typography.bodySmall.copy(
                            fontSize = 14.sp,
                            letterSpacing = 0.sp
                        )
                    } else {
                        MaterialTheme.typography.bodySmall
                    },
                    color = if (readingMode) {
                        Color.White.copy(alpha = 0.6f)
                    } else {
                        Color.White.copy(alpha = 0.4f)
                    }
                )
            }
        }
    }
}
