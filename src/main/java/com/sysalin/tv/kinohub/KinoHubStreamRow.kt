/*
 * Renders the rows of a stream-version picker for a TV screen: a row per stream, a header above
 * each group of versions, and an empty-state panel. The row composable hands the stream's name,
 * title, description, filename and video size to KinoHubStreamInfo.parse, then turns the parsed
 * fields into strings through KinoHubStreamLabels. It places them in three columns: the language
 * with a range mark, the text lines, and the seeder count. Derived values sit in remember blocks
 * keyed on the stream or on the parsed info, so parsing and label building rerun only when those
 * inputs change. The empty-state panel moves focus to its button once, after it first enters the
 * composition.
 */
package com.sysalin.tv.kinohub

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Button
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.sysalin.tv.R
import com.sysalin.tv.domain.model.Stream
import com.sysalin.tv.ui.theme.SysalinTheme

/**
 * Case-insensitive match for a line made only of a resolution or quality tag, optionally followed
 * by " hdr", " dv" or " hdr10"/" hdr10+" suffixes; "1080p HDR" matches, while "1080p WEB" or
 * "2160p Remux" do not.
 */
private val QUALITY_ONLY =
        Regex("(?i)^(4k|2160p|1440p|1080p|720p|480p|sd|hd|uhd)( hdr| dv| hdr10\\+?)*$")

/**
 * One stream version row. The left column carries the audio language as a large display
 * line (with a Dolby Vision / HDR mark under it); the middle stacks the title line, the
 * voice and flag tiles, the languages / tech / size / tracker line and, on the focused row,
 * the release title; the right carries the seeder count.
 */
@Composable
fun KinoHubStreamRow(
        stream: Stream,
        focused: Boolean,
        modifier: Modifier = Modifier,
        recommended: Boolean = false,
) {
    val colors = SysalinTheme.colors
    // Keyed on the stream, so parsing reruns only when a different stream is passed, not on focus
    // changes.
    val info = remember(stream) {
        KinoHubStreamInfo.parse(
                name = stream.name,
                title = stream.title,
                description = stream.description,
                filename = stream.behaviorHints?.filename,
                videoSize = stream.behaviorHints?.videoSize,
        )
    }
    // Built once per composition with no key, since the font resource never changes.
    val resFont = remember {
        FontFamily(Font(R.font.kh_title_display, FontWeight.Bold))
    }
    val versionLang = remember(stream) { KinoHubStreamInfo.versionAudioLanguage(stream.description) }
    // The language tile takes the version's own audio language together with the parsed language
    // list; a null result shows "?" in dimmed text further down.
    val lang = remember(info, versionLang) {
        KinoHubStreamLabels.languageTile(info.languages, versionLang)
    }
    val sound = remember(info) { KinoHubStreamLabels.soundParts(info) }
    val mixedSound: String? = sound.first
    val related: String? = sound.second
    // Release label (CAM excluded), codec and each audio label, in that order, joined by bullets;
    // for example a codec plus two audio tracks gives "codec  •  audio1  •  audio2", and nothing
    // parsed gives null rather than an empty string.
    val tech = remember(info) {
        buildList {
            info.release
                ?.takeIf { it != KinoHubStreamInfo.Release.CAM } // CAM has its red tile
                ?.let { add(KinoHubStreamLabels.release(it)) }
            info.codec?.let { add(KinoHubStreamLabels.codec(it)) }
            info.audio.forEach { add(KinoHubStreamLabels.audio(it)) }
        }.joinToString("  •  ").takeIf { it.isNotEmpty() }
    }
    // first non-empty line of the stream name, unless it only repeats the addon name or a quality tag
    val streamDescriptor =
            remember(stream) {
                (stream.name?.lineSequence()?.map { it.trim() }?.firstOrNull { it.isNotEmpty() })
                        ?.takeIf {
                            // Only the first non-empty line is checked, so a name whose first line
                            // equals the addon name (any case) yields null even if later lines
                            // hold more.
                            !it.equals(stream.addonName, ignoreCase = true) && !QUALITY_ONLY.matches(it)
                        }
            }
    // seeders or a tracker mark a torrent-style source
    val isTracker = info.seeders != null || info.tracker != null
    val voices = remember(info) { KinoHubStreamLabels.voiceTags(info) }
    // title line: studio or voice names, then the mixed sound line, then release title /
    // descriptor / tech line, and the addon name last
    val studio = info.studio
            ?: voices.joinToString(", ").takeIf { it.isNotEmpty() }
    // The chain ends in the addon name, so the title line is never empty. Tracker sources skip the
    // name-derived descriptor: a tracker stream with no studio, voices, mixed sound or release
    // title falls through to the tech line, and then to the addon name.
    val translator =
            studio
                    ?: mixedSound
                    ?: (if (isTracker) info.releaseTitle ?: tech
                    else streamDescriptor ?: info.releaseTitle ?: tech)
                    ?: stream.addonName
    // voice names become tiles only when a studio already fills the title line
    val studioVoiceTags = if (info.studio != null) voices else emptyList()
    // The primary language passed in is the version's audio language, or else the first parsed
    // language when the description gives none.
    val bottom = KinoHubStreamLabels.alsoLanguages(info.languages, versionLang ?: info.languages.firstOrNull())
    val size = info.sizeBytes?.let(KinoHubStreamLabels::size)
    // The addon name serves as the tracker label only when it is not already the title line, so it
    // is not printed twice.
    val trackerName = info.tracker ?: stream.addonName.takeIf { it != translator }
    // Null parts are dropped, and the line becomes null when all four are missing, so no empty
    // Text is emitted.
    val tail = listOfNotNull(bottom, tech, size, trackerName)
            .joinToString("  •  ").takeIf { it.isNotEmpty() }
    // Shown only on the focused tracker row, and only when the release title is not already the
    // title line.
    val workingTitle =
            info.releaseTitle
                    ?.takeIf { isTracker && it != translator && focused }

    Row(
            modifier = modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.CenterVertically,
    ) {
        // column 1 — audio language (the large display line) + dolby/hdr mark
        Column(modifier = Modifier.width(76.dp)) {
            // Labels longer than three characters drop from 30sp to 22sp to fit the 76dp column;
            // "ENG" keeps 30sp, while "ENG+RUS" gets 22sp.
            val languageLabel = lang ?: "?"
            Text(
                    text = languageLabel,
                    color = if (lang == null) colors.textSecondary else colors.textPrimary,
                    fontSize = if (languageLabel.length > 3) 22.sp else 30.sp,
                    fontFamily = resFont,
                    lineHeight = 34.sp,
                    maxLines = 1,
            )
            if (info.ranges.isNotEmpty()) {
                Spacer(Modifier.height(4.dp))
                // Dolby Vision takes precedence over any other range. Otherwise only the first
                // listed range is drawn.
                if (info.ranges.contains(KinoHubStreamInfo.Range.DV)) {
                    DolbyMark(word = KhLabels.vision(), small = true)
                } else {
                    TextMark(
                            KinoHubStreamLabels.range(info.ranges.first()),
                            small = true,
                            color = Color.White,
                            line = Color.White,
                            width = 1.25.dp,
                    )
                }
            }
        }
        // column 2 — title line, voice and flag tiles, info lines
        Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // Two lines at most, ellipsized, because the fallback chain can land on a long release
            // title.
            Text(
                    text = translator,
                    color = colors.textPrimary,
                    style = MaterialTheme.typography.titleLarge,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
            )
            // voice tiles plus the 18+, upscaled and CAM flags
            if (studioVoiceTags.isNotEmpty() || info.adult || info.isCam || (info.upscaled && !info.isCam)) {
                // The enclosing condition mirrors the four tile branches below, so an empty Row is
                // never laid out.
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    studioVoiceTags.forEach { tag ->
                        Text(
                                text = tag,
                                color = colors.textPrimary,
                                style = MaterialTheme.typography.labelLarge,
                                maxLines = 1,
                                modifier =
                                        Modifier.border(1.5.dp, colors.textPrimary, RoundedCornerShape(6.dp))
                                                .padding(horizontal = 8.dp, vertical = 2.dp),
                        )
                    }
                    if (info.adult) {
                        Text(
                                text = "18+",
                                color = Color.White,
                                style = MaterialTheme.typography.labelLarge,
                                maxLines = 1,
                                modifier =
                                        Modifier.background(colors.error, RoundedCornerShape(6.dp))
                                                .padding(horizontal = 8.dp, vertical = 2.dp),
                        )
                    }
                    // The upscaled tile is suppressed on CAM releases, where the red CAM tile
                    // appears instead.
                    if (info.upscaled && !info.isCam) {
                        Text(
                                text = KinoHubStreamLabels.upscaled(),
                                color = colors.warning,
                                style = MaterialTheme.typography.labelMedium,
                                modifier =
                                        Modifier.border(1.dp, colors.warning, RoundedCornerShape(6.dp))
                                                .padding(horizontal = 8.dp, vertical = 2.dp),
                        )
                    }
                    if (info.isCam) {
                        Text(
                                text = KinoHubStreamLabels.release(KinoHubStreamInfo.Release.CAM),
                                color = Color.White,
                                style = MaterialTheme.typography.labelMedium,
                                modifier =
                                        Modifier.background(colors.error, RoundedCornerShape(6.dp))
                                                .padding(horizontal = 8.dp, vertical = 2.dp),
                        )
                    }
                }
            }
            // The info line is left out entirely when the tail is null.
            tail?.let {
                Text(
                        text = it,
                        color = colors.textSecondary,
                        style = MaterialTheme.typography.bodySmall,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                )
            }
            // release title under the tail, only on the focused row
            workingTitle?.let {
                Text(
                        text = it,
                        color = colors.textSecondary,
                        style = MaterialTheme.typography.bodySmall,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                )
            }
        }
        // column 3 — seeder count with a colored dot
        info.seeders?.let { seeds ->
            val dot = when {
                // Thresholds: 25 seeders give the success color, 7 give the warning color, and 3
                // give the error color.
                seeds >= 20 -> colors.success
                seeds >= 5 -> colors.warning
                else -> colors.error
            }
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // The dot and the count share one color, so the seeder health reads from either.
                Box(modifier = Modifier.size(10.dp).background(dot, CircleShape))
                Text(
                        text = KinoHubStreamLabels.seeders(seeds),
                        color = dot,
                        style = MaterialTheme.typography.labelLarge,
                        maxLines = 1,
                )
            }
        }
    }
}

/**
 * Header above a group of versions: the title in the display face and an optional meta line.
 */
@Composable
fun KinoHubVersionsHeader(
        header: KinoHubPick.Header,
        first: Boolean,
        modifier: Modifier = Modifier,
) {
    // the display face used for the header title
    val logoFont = remember {
        // The same bold display face as the stream row's language line, so group titles match it.
        FontFamily(Font(R.font.kh_title_display, FontWeight.Bold))
    }
    // no top gap above the first group
    Row(
            modifier.padding(start = 16.dp, top = if (first) 0.dp else 14.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Bottom,
    ) {
        Text(
                text = header.title,
                color = SysalinTheme.colors.textPrimary,
                fontSize = 26.sp,
                fontFamily = logoFont,
                lineHeight = 30.sp,
                maxLines = 1,
        )
        // The meta line sits bottom-aligned beside the title and is left out when null.
        header.meta?.let {
            Text(
                    text = it,
                    color = SysalinTheme.colors.textSecondary,
                    style = MaterialTheme.typography.titleSmall,
                    maxLines = 1,
            )
        }
    }
}

/** Shown when no stream versions are available; the focused button opens the other sources. */
@Composable
fun KinoHubNoVersions(onOpenSources: () -> Unit, modifier: Modifier = Modifier) {
    // Remembered so the same requester stays attached to the button across recompositions.
    val retry = remember { FocusRequester() }
    Column(
            modifier = modifier.padding(horizontal = 40.dp).width(600.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
                text = KinoHubStreamLabels.noVersionsTitle(),
                color = SysalinTheme.colors.textPrimary,
                style = MaterialTheme.typography.titleLarge,
                textAlign = TextAlign.Center,
        )
        Text(
                text = KinoHubStreamLabels.noVersionsBody(),
                color = SysalinTheme.colors.textSecondary,
                style = MaterialTheme.typography.bodyLarge,
                textAlign = TextAlign.Center,
        )
        Button(
                onClick = onOpenSources,
                modifier = Modifier.padding(top = 12.dp).focusRequester(retry),
        ) { Text(text = KinoHubStreamLabels.noVersionsAction()) }
    }
    // Runs once after the first composition. runCatching swallows the exception requestFocus
    // throws if the requester is not yet attached to a focusable node.
    LaunchedEffect(Unit) { runCatching { retry.requestFocus() } }
}
