/*
 * Turns player-reported media info into one space-separated string of synonym tokens covering
 * resolution, video codec, HDR, bit depth, audio format, channels and caller-supplied languages.
 * playbackMatchText drives this, with each private helper mapping one field to its own token list.
 * refinePlaybackText works separately on an already built decoder string, appending upgrade tokens
 * only when that string shows the base format and the metadata names the upgrade.
 */
package com.sysalin.tv.ui.screens.player

private val REFINE_DTS_HD_MA = Regex("""dts-?hd[ ._-]?ma\b|master[ ._-]?audio""", RegexOption.IGNORE_CASE)
private val REFINE_DTS_X = Regex("""\bdts[ ._:-]?x\b""", RegexOption.IGNORE_CASE)
private val REFINE_HDR10_PLUS = Regex("""\bhdr10\+""", RegexOption.IGNORE_CASE)

// Builds the matchable description for one playback from PlayerMediaInfo: resolution, video
// codec, HDR, bit depth, audio and channel tokens, followed by the given language tokens.
fun playbackMatchText(info: PlayerMediaInfo, languages: List<String>): String {
    val tokens = mutableListOf<String>()

    tokens += resolutionTokens(info)

    tokens += videoCodecTokens(info.videoCodec)

    if (info.hdr.contains("DV")) tokens += listOf("DV", "DoVi", "Dolby Vision")
    if (info.hdr.contains("HDR10")) tokens += listOf("HDR", "HDR10")
    if (info.hdr.contains("HLG")) tokens += listOf("HDR", "HLG")

    // Without a reported bit depth, HDR content is assumed to be 10-bit.
    val depth = info.bitDepth ?: if (info.hdr.isNotEmpty()) 10 else null
    depth?.let { tokens += "${it}bit" }

    tokens += audioTokens(info.audioCodec, info.audioProfiles)

    channelsToken(info.audioChannels)?.let { tokens += it }

    tokens += languages

    // distinct keeps the first occurrence, so HDR10 and HLG both adding "HDR" leave one "HDR" in
    // place.
    return tokens.distinct().joinToString(" ")
}

private fun resolutionTokens(info: PlayerMediaInfo): List<String> {
    val w = info.videoWidth ?: return emptyList()
    val h = info.videoHeight ?: return emptyList()
    // Either dimension alone qualifies, so a cropped 3840x1600 frame still counts as 2160p;
    // anything under every threshold falls to the else branch, e.g. 720x576 gives "576p" and "SD".
    return when {
        w >= 3800 || h >= 2100 -> listOf("2160p", "4K", "UHD")
        w >= 2500 || h >= 1400 -> listOf("1440p", "2K")
        w >= 1900 || h >= 1000 -> listOf("1080p", "FHD")
        w >= 1260 || h >= 700 -> listOf("720p")
        else -> listOf("${h}p", "SD")
    }
}

private fun videoCodecTokens(codec: String?): List<String> {
    // The match ignores case, but the fallback keeps the codec's original spelling.
    val c = codec?.uppercase() ?: return emptyList()
    return when (c) {
        "HEVC" -> listOf("HEVC", "H.265", "H265", "x265")
        "AVC" -> listOf("AVC", "H.264", "H264", "x264")
        else -> listOf(codec)
    }
}

private fun audioTokens(codec: String?, profiles: List<String>): List<String> {
    val c = codec?.uppercase() ?: return emptyList()
    val p = profiles.map { it.uppercase() }
    val tokens = mutableListOf<String>()

    when {
        // startsWith also catches suffixed names such as "E-AC-3 JOC", whose suffix the Atmos
        // check below then picks up.
        c.startsWith("E-AC-3") -> tokens += listOf("DD+", "DDP", "EAC3")
        c == "AC-3" -> tokens += listOf("DD", "AC3")
        c == "AC-4" -> tokens += listOf("AC-4", "AC4")
        c.startsWith("DTS") -> {
            tokens += "DTS"
            // DTS-HD comes from either the codec name or a profile, but MA and DTS:X come only
            // from profiles.
            if ("HD" in c || p.any { "DTS-HD" in it }) tokens += "DTS-HD"
            if (p.any { "MA" in it }) tokens += "DTS-HD MA"
            if (p.any { "DTS:X" in it }) tokens += "DTS:X"
        }
        else -> tokens += codec
    }

    // Atmos is signalled either by a JOC codec suffix or by an Atmos profile.
    val atmos = p.any { "ATMOS" in it } || c.endsWith("JOC")
    if (atmos) tokens += "Atmos"
    return tokens
}

/**
 * Only these four counts produce a token; any other count yields null, as null does.
 */
private fun channelsToken(channels: Int?): String? = when (channels) {
    1 -> "1.0"
    2 -> "2.0"
    6 -> "5.1"
    8 -> "7.1"
    null -> null
    else -> null
}

// Appends features missing from the decoder text (Atmos, DTS-HD MA, DTS:X, HDR10+) when the
// metadata tokens in `metadata` confirm them for a matching base format.
fun refinePlaybackText(decoderText: String, metadata: List<String>): String {
    // With blank decoder text or no metadata there is nothing to refine, so the input is returned
    // as is.
    if (decoderText.isBlank() || metadata.isEmpty()) return decoderText
    val meta = metadata.joinToString(" ")
    val metaLower = meta.lowercase()
    val refined = mutableListOf<String>()

    // The decoder-text checks are case-sensitive, while metadata is lower-cased here and matched
    // by case-insensitive regexes below.
    if ((decoderText.contains("DD+") || decoderText.contains("DDP") || decoderText.contains("EAC3") || decoderText.contains("TrueHD")) &&
        !decoderText.contains("Atmos") && "atmos" in metaLower
    ) refined += "Atmos"
    if (decoderText.contains("DTS-HD") && !decoderText.contains("DTS-HD MA") && REFINE_DTS_HD_MA.containsMatchIn(meta)) refined += "DTS-HD MA"
    if (decoderText.contains("DTS") && !decoderText.contains("DTS:X") && REFINE_DTS_X.containsMatchIn(meta)) refined += "DTS:X"
    if (decoderText.contains("HDR10") && !decoderText.contains("HDR10+") && REFINE_HDR10_PLUS.containsMatchIn(meta)) refined += "HDR10+"

    // For example, "DTS-HD 5.1" with metadata ["DTS-HD.MA"] returns "DTS-HD 5.1 DTS-HD MA".
    return if (refined.isEmpty()) decoderText else decoderText + " " + refined.joinToString(" ")
}
