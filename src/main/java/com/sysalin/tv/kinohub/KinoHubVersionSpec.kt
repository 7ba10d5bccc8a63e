/*
 * Builds a normalized description of one release version from declared stream info and optional
 * measurements of the file, tagging key fields with how certain they are, then scores and ranks
 * versions. `of` turns a KinoHubStreamInfo plus optional Measured data into a Spec. It prefers
 * measured resolution, codec, range, duration and audio over declared ones, derives bitrate from
 * size and duration, and grades that bitrate with `assess` against the band from `reference`.
 * `issues` and `fit` check a Spec against a KinoHubDevice. `bestPicture` and `optimal` filter a
 * list of specs by liveness and fit, then return the index with the highest picture or watch
 * score. The object keeps no state, and every ranking helper is a pure function of its arguments.
 */
package com.sysalin.tv.kinohub

/**
 * Нормализованная спецификация версии. Спецификация не угадывает отсутствующие поля,
 * а помечает уровень уверенности через [Proof].
 */
object KinoHubVersionSpec {

    /** Порог битрейта (Мбит/с), выше которого версия считается тяжёлой для просмотра. */
    const val HEAVY_MBPS = 45.0

    /**
     * Both Fact factories force UNKNOWN whenever the value is null, so a null value never carries
     * DECLARED or CONFIRMED.
     */
    enum class Proof { CONFIRMED, DECLARED, UNKNOWN }

    /**
     * `of` stores this unchanged in Spec, and none of the scoring functions here read it.
     */
    enum class SizeScope { FILE, PACKAGE, UNKNOWN }

    /**
     * Pairs a value with its certainty; for example, declared(null) yields Fact(null, UNKNOWN),
     * while declared("HEVC") yields Fact("HEVC", DECLARED).
     */
    data class Fact<T>(val value: T, val proof: Proof) {
        companion object {
            fun <T> declared(v: T): Fact<T> = Fact(v, if (v == null) Proof.UNKNOWN else Proof.DECLARED)
            fun <T> confirmed(v: T): Fact<T> = Fact(v, if (v == null) Proof.UNKNOWN else Proof.CONFIRMED)
        }
    }

    /** Звуковая дорожка, измеренная в самом файле. */
    data class Track(val language: String?, val label: String?, val channels: Int?)

    /** Параметры, измеренные по самому файлу; они считаются подтверждёнными. */
    data class Measured(
        val width: Int? = null,
        val height: Int? = null,
        val range: String? = null,
        val videoCodec: String? = null,
        val audio: List<Track> = emptyList(),
        val durationSec: Long? = null
    )

    /**
     * One audio track used for ranking; native_ and languageScore compare its language against the
     * UI code and against "ru" and "uk", and voiceScore reads its type.
     */
    data class Voice(
        val language: String?,
        val type: KinoHubStreamInfo.Voice?,
        val studio: String?,
        /** Число каналов дорожки; null — у заявленных, а не измеренных дорожек. */
        val channels: Int?,
        val proof: Proof,
        val formats: List<KinoHubStreamInfo.Audio> = emptyList(),
        /** Оригинальная дорожка фильма. */
        val original: Boolean = false
    )

    enum class Grade { HIGH, BALANCED, COMPRESSED, UNKNOWN }

    enum class Upscale { DECLARED, SUSPECTED, UNKNOWN }

    /**
     * `fit` reduces a set of these by severity: NO outranks CAUTION, which outranks NO_GAIN, which
     * outranks OK.
     */
    enum class Fit { OK, NO_GAIN, CAUTION, NO }

    enum class Compromise { NO_NATIVE_VOICE, BELOW_FULL_HD }

    /** Ожидаемый диапазон битрейта (Мбит/с) для разрешения и кодека. */
    data class Reference(val low: Double, val high: Double, val open: Boolean = false)

    /**
     * For CAM releases `assess` returns cam = true with grade COMPRESSED and null reference and
     * label; otherwise reference and label are null only when quality is unknown.
     */
    data class Assessment(
        val grade: Grade,
        val bitrateMbps: Double?,
        val reference: Reference?,
        val referenceLabel: String?,
        val cam: Boolean = false
    )

    data class Spec(
        /** Измеренное разрешение, а при его отсутствии — заявленное. */
        val resolution: Fact<KinoHubStreamInfo.Quality?>,
        /** Заявленное разрешение, если оно расходится с измеренным. */
        val declaredResolution: KinoHubStreamInfo.Quality?,
        val origin: Fact<KinoHubStreamInfo.Release?>,
        val codec: Fact<String?>,
        val range: Fact<String?>,
        val bitDepth: Fact<Int?>,
        val bitrateMbps: Double?,
        val sizeScope: SizeScope,
        val sizeBytes: Long?,
        val durationMinutes: Int?,
        val seeders: Int?,
        val source: String?,
        val voices: List<Voice>,
        /** CONFIRMED — дорожки измерены в файле; DECLARED — взяты из описания релиза. */
        val voicesProof: Proof,
        val audioFormat: String?,
        val upscaledDeclared: Boolean,
        /**
         * Риск ап-скейла:
         *  - [Upscale.DECLARED] — ап-скейл заявлен в описании релиза;
         *  - [Upscale.SUSPECTED] — релиз помечен как обработанный AI;
         *  - [Upscale.UNKNOWN] — ни того, ни другого.
         */
        val upscale: Upscale,
        val adult: Boolean,
        val assessment: Assessment
    ) {
        /**
         * Origin and bit depth are left out, but `of` always builds them with Fact.declared, so
         * they could never be CONFIRMED anyway.
         */
        val anyConfirmed: Boolean
            get() = listOf(resolution.proof, codec.proof, range.proof, voicesProof)
                .any { it == Proof.CONFIRMED }
    }

    /**
     * Codec strings are compared literally, so a measured codec name spelled differently from
     * "HEVC" or "AV1" falls into the less efficient bands below.
     */
    private fun hevcLike(codec: String?): Boolean = codec == "HEVC" || codec == "AV1"

    /**
     * Picks the expected bitrate band by resolution first and then by codec; origin matters only
     * for a UHD Remux, and unknown quality yields no band.
     */
    fun reference(
        quality: KinoHubStreamInfo.Quality?,
        codec: String?,
        origin: KinoHubStreamInfo.Release?
    ): Reference? = when (quality) {
        KinoHubStreamInfo.Quality.UHD -> when {
            // This branch is checked before codec, so a UHD Remux gets 40–80 whatever its codec;
            // `assess` reads only the low bound, not the open flag.
            origin == KinoHubStreamInfo.Release.REMUX -> Reference(40.0, 80.0, true)
            codec == "AV1" -> Reference(10.0, 20.0)
            codec == "H.264" -> Reference(25.0, 45.0)
            else -> Reference(15.0, 30.0)
        }
        // An unknown (null) codec gets the efficient 10–20 band here; only a known codec other
        // than HEVC or AV1 gets 16–30.
        KinoHubStreamInfo.Quality.QHD ->
            if (!hevcLike(codec) && codec != null) Reference(16.0, 30.0) else Reference(10.0, 20.0)
        // Both H.264 and a null codec fall to the else branch, 8–15.
        KinoHubStreamInfo.Quality.FHD -> when (codec) {
            "AV1" -> Reference(3.0, 7.0)
            "HEVC" -> Reference(5.0, 10.0)
            else -> Reference(8.0, 15.0)
        }
        KinoHubStreamInfo.Quality.HD -> if (hevcLike(codec)) Reference(2.5, 5.0) else Reference(4.0, 8.0)
        KinoHubStreamInfo.Quality.SD -> Reference(1.5, 3.0)
        null -> null
    }

    /**
     * CAM is handled before any band lookup, so a CAM release is graded COMPRESSED even when its
     * bitrate is high.
     */
    fun assess(
        quality: KinoHubStreamInfo.Quality?,
        codec: String?,
        origin: KinoHubStreamInfo.Release?,
        bitrate: Double?
    ): Assessment {
        if (origin == KinoHubStreamInfo.Release.CAM) {
            return Assessment(Grade.COMPRESSED, bitrate, null, null, true)
        }
        val reference = reference(quality, codec, origin)
        val label = if (quality != null) {
            val tier = KinoHubStreamLabels.tierTitle(quality)
            when {
                // For example, a UHD Remux is labelled "<tier> Remux" without its codec, FHD with
                // HEVC becomes "<tier> HEVC", and a missing codec leaves the bare tier title.
                origin == KinoHubStreamInfo.Release.REMUX && quality == KinoHubStreamInfo.Quality.UHD -> "$tier Remux"
                codec != null -> "$tier $codec"
                else -> tier
            }
        } else {
            null
        }
        // Only the low bound is compared. With the FHD HEVC band 5–10, a bitrate of 6 grades HIGH,
        // 3 grades BALANCED (because it is at least 2.5), and 2 grades COMPRESSED.
        if (bitrate != null && reference != null) {
            // Не ниже нижней границы — высокое качество, не ниже половины — сбалансированное.
            val grade = when {
                bitrate >= reference.low -> Grade.HIGH
                bitrate >= reference.low / 2 -> Grade.BALANCED
                else -> Grade.COMPRESSED
            }
            return Assessment(grade, bitrate, reference, label)
        }
        // Without a bitrate or a band the grade is UNKNOWN, but the band and label found so far
        // are still returned.
        return Assessment(Grade.UNKNOWN, bitrate, reference, label)
    }

    /**
     * Height is required, while a missing width counts as 0. Either dimension can lift the tier: a
     * cropped 1920×536 frame is FHD via w ≥ 1700, and 3840×1600 is UHD.
     */
    fun qualityOf(width: Int?, height: Int?): KinoHubStreamInfo.Quality? {
        val h = height ?: return null
        val w = width ?: 0
        return when {
            h >= 1600 || w >= 3200 -> KinoHubStreamInfo.Quality.UHD
            h >= 1300 || w >= 2400 -> KinoHubStreamInfo.Quality.QHD
            h >= 780 || w >= 1700 -> KinoHubStreamInfo.Quality.FHD
            h >= 540 || w >= 1100 -> KinoHubStreamInfo.Quality.HD
            else -> KinoHubStreamInfo.Quality.SD
        }
    }

    /**
     * Measured values replace declared resolution, codec, range, duration and audio. Origin, bit
     * depth, size, seeders and the upscale flags always come from info, and the bitrate grade uses
     * the chosen resolution and codec.
     */
    fun of(
        info: KinoHubStreamInfo,
        durationMinutes: Int?,
        measured: Measured? = null,
        sizeScope: SizeScope = SizeScope.UNKNOWN
    ): Spec {
        val declaredCodec = when (info.codec) {
            KinoHubStreamInfo.Codec.HEVC -> "HEVC"
            KinoHubStreamInfo.Codec.AV1 -> "AV1"
            KinoHubStreamInfo.Codec.AVC -> "H.264"
            null -> null
        }
        // Priority is Dolby Vision, then HDR10+, then HDR10; SDR is taken only from a standalone
        // token in the release title.
        val declaredRange = when {
            KinoHubStreamInfo.Range.DV in info.ranges -> "Dolby Vision"
            KinoHubStreamInfo.Range.HDR10P in info.ranges -> "HDR10+"
            KinoHubStreamInfo.Range.HDR in info.ranges -> "HDR10"
            // The lookarounds reject Latin letters on either side of the token, so
            // "Film.SDR.1080p" matches while "HDRSDR" does not.
            info.releaseTitle?.let { Regex("(?<![A-Za-z])SDR(?![A-Za-z])").containsMatchIn(it) } == true -> "SDR"
            else -> null
        }
        val measuredQuality = qualityOf(measured?.width, measured?.height)
        // Measured resolution counts only when a height was measured; otherwise the declared
        // quality is used even if a width exists.
        val resolution: Fact<KinoHubStreamInfo.Quality?> = if (measuredQuality != null) {
            Fact.confirmed<KinoHubStreamInfo.Quality?>(measuredQuality)
        } else {
            Fact.declared(info.quality)
        }
        // A non-null measured value wins outright; unlike resolution, a conflicting declared codec
        // or range is not kept anywhere.
        val codec: Fact<String?> =
            measured?.videoCodec?.let { Fact.confirmed<String?>(it) } ?: Fact.declared(declaredCodec)
        val range: Fact<String?> =
            measured?.range?.let { Fact.confirmed<String?>(it) } ?: Fact.declared(declaredRange)
        // Измеренная длительность округляется до минут.
        val minutes = measured?.durationSec?.takeIf { it > 0 }?.let { ((it + 30) / 60).toInt() } ?: durationMinutes
        // This is an average over the whole sizeBytes regardless of sizeScope. For example,
        // 10,000,000,000 bytes over 120 minutes is 80e9 bits / 7200 s ≈ 11.1 Mbit/s.
        val bitrate = if (info.sizeBytes != null && minutes != null && minutes > 0) {
            info.sizeBytes * 8.0 / (minutes * 60.0) / 1e6
        } else {
            null
        }
        val audio = measured?.audio ?: emptyList()
        val voices: List<Voice>
        val voicesProof: Proof
        // Sources are tried in order: measured tracks, then declared tracks, then the bare
        // language, voice and studio fields, and otherwise an empty list with UNKNOWN proof.
        when {
            audio.isNotEmpty() -> {
                // Measured tracks have no voice type; a blank label becomes a null studio, and
                // channels are copied as measured.
                voices = audio.map { track ->
                    Voice(
                        track.language,
                        null,
                        track.label?.takeIf { it.isNotBlank() },
                        track.channels,
                        Proof.CONFIRMED
                    )
                }
                voicesProof = Proof.CONFIRMED
            }
            info.declaredTracks.isNotEmpty() -> {
                val declared = info.declaredTracks.map { track ->
                    Voice(track.language, track.type, track.studio, null, Proof.DECLARED, track.formats, track.original)
                }
                // Languages already described by a declared track are not added again; declared
                // tracks without a language cover nothing.
                val covered = declared.mapNotNull { it.language }.toSet()
                voices = declared + info.languages
                    .filter { it !in covered }
                    .map { Voice(it, null, null, null, Proof.DECLARED) }
                voicesProof = Proof.DECLARED
            }
            info.languages.isNotEmpty() || info.voices.isNotEmpty() || info.studio != null -> {
                val voice = info.voices.firstOrNull()
                // Тип озвучки и студия относятся к русской/украинской дорожке, иначе к первой.
                val primary = info.languages.firstOrNull { it == "ru" || it == "uk" } ?: info.languages.firstOrNull()
                // When no languages are known but a voice type or studio is, the list is [null].
                // Since primary is then null too, that single entry matches and receives the voice
                // type and studio.
                val languages: List<String?> = if (info.languages.isEmpty()) listOf(null) else info.languages
                voices = languages.map { language ->
                    val matches = language == primary
                    Voice(
                        language,
                        if (matches) voice else null,
                        if (matches) info.studio else null,
                        null,
                        Proof.DECLARED,
                        info.trackAudio[language] ?: emptyList()
                    )
                }
                voicesProof = Proof.DECLARED
            }
            else -> {
                voices = emptyList()
                voicesProof = Proof.UNKNOWN
            }
        }
        // Null when info.audio yields no text, so an empty list gives null rather than an empty
        // string.
        val audioFormat = info.audio.joinToString(" ") { KinoHubStreamLabels.audio(it) }.takeIf { it.isNotBlank() }
        val declaredQuality = info.quality
        // Kept only when both values are known and they differ; for example, declared UHD measured
        // as FHD keeps UHD here.
        val declaredResolution =
            if (measuredQuality != null && declaredQuality != null && declaredQuality != measuredQuality) declaredQuality else null
        // An explicit upscale declaration takes precedence over the AI-processed flag.
        val upscale = when {
            info.upscaled -> Upscale.DECLARED
            info.aiProcessed -> Upscale.SUSPECTED
            else -> Upscale.UNKNOWN
        }
        val assessment = assess(resolution.value, codec.value, info.release, bitrate)
        return Spec(
            resolution,
            declaredResolution,
            Fact.declared(info.release),
            codec,
            range,
            Fact.declared(info.bitDepth),
            bitrate,
            sizeScope,
            info.sizeBytes,
            minutes,
            info.seeders,
            info.tracker,
            voices,
            voicesProof,
            audioFormat,
            info.upscaled,
            upscale,
            info.adult,
            assessment
        )
    }

    /**
     * Multiplied by 10 in pictureScore and by originWeight in watchScore; an unknown origin ranks
     * the same as TV.
     */
    private fun originRank(origin: KinoHubStreamInfo.Release?): Int = when (origin) {
        KinoHubStreamInfo.Release.REMUX -> 6
        KinoHubStreamInfo.Release.BLURAY, KinoHubStreamInfo.Release.BLURAY_SOURCE -> 5
        KinoHubStreamInfo.Release.BDRIP, KinoHubStreamInfo.Release.WEBDL -> 4
        KinoHubStreamInfo.Release.WEB, KinoHubStreamInfo.Release.WEBRIP -> 2
        KinoHubStreamInfo.Release.TV -> 1
        KinoHubStreamInfo.Release.DVD -> 0
        KinoHubStreamInfo.Release.CAM -> -50
        null -> 1
    }

    /**
     * Other code uses these ranks as thresholds: 2 or more means HD and above, and 3 or more means
     * Full HD and above.
     */
    private fun resolutionRank(resolution: KinoHubStreamInfo.Quality?): Int = when (resolution) {
        KinoHubStreamInfo.Quality.UHD -> 5
        KinoHubStreamInfo.Quality.QHD -> 4
        KinoHubStreamInfo.Quality.FHD -> 3
        KinoHubStreamInfo.Quality.HD -> 2
        KinoHubStreamInfo.Quality.SD -> 1
        null -> 0
    }

    /**
     * The spread from HIGH to COMPRESSED (20 points) is smaller than one resolution step in
     * pictureScore (100) but larger than one in watchScore (6).
     */
    private fun gradeRank(grade: Grade): Int = when (grade) {
        Grade.HIGH -> 8
        Grade.BALANCED -> 3
        Grade.UNKNOWN -> 0
        Grade.COMPRESSED -> -12
    }

    /** Неизвестное число сидов считается живой раздачей. */
    private fun alive(s: Spec): Boolean = (s.seeders ?: 1) > 0

    /**
     * This is an exact string match, so voices with a null language never match.
     */
    private fun hasLanguage(s: Spec, code: String): Boolean = s.voices.any { it.language == code }

    /**
     * A Russian or Ukrainian track counts as native for any UI language; with UI "en", a ru-only
     * version still qualifies.
     */
    private fun native_(s: Spec, ui: String): Boolean =
        hasLanguage(s, ui) || hasLanguage(s, "ru") || hasLanguage(s, "uk")

    /**
     * A track in the UI language itself scores 40, and a ru or uk track alone scores 30.
     */
    private fun languageScore(s: Spec, ui: String): Int = when {
        hasLanguage(s, ui) -> 40
        native_(s, ui) -> 30
        else -> 0
    }

    /** 1, если есть родная дорожка с известным типом озвучки или измеренная в файле. */
    private fun declaredNativeVoice(s: Spec, ui: String): Int =
        if (s.voices.any {
                (it.language == ui || it.language == "ru" || it.language == "uk") &&
                        (it.type != null || it.proof == Proof.CONFIRMED)
            }) 1 else 0

    /**
     * Takes the best voice type across all tracks, and gives 0 when there are no voices.
     */
    private fun voiceScore(s: Spec): Int = s.voices.maxOfOrNull {
        when (it.type) {
            KinoHubStreamInfo.Voice.DUB -> 6
            KinoHubStreamInfo.Voice.MVO -> 4
            KinoHubStreamInfo.Voice.DVO -> 2
            else -> 0
        }
    } ?: 0

    /**
     * Returns an index into specs, or null when the list is empty or no spec is alive.
     */
    fun bestPicture(
        specs: List<Spec>,
        uiLanguage: String,
        device: KinoHubDevice = KinoHubDeviceProfile.current()
    ): Int? {
        fun picture(spec: Spec): Int = pictureScore(spec)

        // Versions the device cannot play are dropped unless that would leave nothing, in which
        // case every live version is allowed back in.
        val usable = specs.indices.filter { alive(specs[it]) && fit(specs[it], device) != Fit.NO }
            .ifEmpty { specs.indices.filter { alive(specs[it]) } }
        // Versions with a native voice are preferred, but the pool falls back to all usable
        // versions when there are none.
        val pool = usable.filter { native_(specs[it], uiLanguage) }.ifEmpty { usable }
        // Tie-breaks are applied in order: picture, known native voice, language, seeders and
        // bitrate. On a full tie maxWithOrNull keeps the earliest index.
        return pool.maxWithOrNull(
            compareBy<Int>(
                { picture(specs[it]) },
                { declaredNativeVoice(specs[it], uiLanguage) },
                { languageScore(specs[it], uiLanguage) },
                { specs[it].seeders ?: 0 },
                { specs[it].bitrateMbps ?: 0.0 }
            )
        )
    }

    /**
     * Resolution dominates at 100 per tier and origin adds 10 per rank. For example, FHD WEB-DL
     * HIGH HDR10 scores 300+40+8+5=353, and UHD BDRip COMPRESSED HDR10 with a declared upscale
     * scores 500+40−12+5−150=383.
     */
    fun pictureScore(s: Spec): Int {
        val score = resolutionRank(s.resolution.value) * 100 +
                originRank(s.origin.value) * 10 +
                gradeRank(s.assessment.grade) +
                if (s.range.value != null && s.range.value != "SDR") 5 else 0
        val penalty = when (s.upscale) {
            Upscale.DECLARED -> 150
            Upscale.SUSPECTED -> 60
            else -> 0
        }
        return score - penalty
    }

    /**
     * originWeight scales originRank inside watchScore; at 0, origin matters only through the flat
     * CAM penalty.
     */
    fun optimal(
        specs: List<Spec>,
        uiLanguage: String,
        device: KinoHubDevice = KinoHubDeviceProfile.current(),
        originWeight: Int = 0
    ): Int? {
        val usable = specs.indices.filter { alive(specs[it]) && fit(specs[it], device) != Fit.NO }
            .ifEmpty { specs.indices.filter { alive(specs[it]) } }
        // Версии ниже HD берутся только если других нет.
        val pool = usable.filter { resolutionRank(specs[it].resolution.value) >= 2 }.ifEmpty { usable }
        // Ties on watch score are broken by seeders; for unknown seeders 0 is used.
        return pool.maxWithOrNull(
            compareBy<Int>(
                { watchScoreOn(specs[it], uiLanguage, device, originWeight) },
                { specs[it].seeders ?: 0 }
            )
        )
    }

    /**
     * Collects every mismatch rather than stopping at the first; AV1 becomes NO only at FHD and
     * above, so an HD AV1 version passes.
     */
    fun issues(s: Spec, d: KinoHubDevice): Set<Fit> {
        val resolution = s.resolution.value
        val codec = s.codec.value
        val range = s.range.value
        val uhd = resolution == KinoHubStreamInfo.Quality.UHD
        val set = mutableSetOf<Fit>()
        if (codec == "AV1" && !d.av1 && resolutionRank(resolution) >= 3) {
            set.add(Fit.NO)
        }
        // Неизвестная глубина цвета у 4K HEVC считается 10-битной.
        if (uhd && codec == "HEVC" && (s.bitDepth.value ?: 10) >= 10 && !d.hevc10UHD) {
            set.add(Fit.NO)
        }
        // Dolby Vision on a device with no HDR formats triggers this check and the next one, but
        // the set holds CAUTION only once.
        if (range == "Dolby Vision" && !d.dolbyVision) {
            set.add(Fit.CAUTION)
        }
        if (range != null && range != "SDR" && d.hdr.isEmpty()) {
            set.add(Fit.CAUTION)
        }
        // 4K gives no gain on a panel with fewer than 2000 lines, although it may still play.
        if (uhd && d.panelLines < 2000) {
            set.add(Fit.NO_GAIN)
        }
        return set
    }

    /**
     * Reduces the issue set to its most severe member, and returns OK when the set is empty.
     */
    fun fit(s: Spec, d: KinoHubDevice): Fit {
        val issues = issues(s, d)
        return when {
            Fit.NO in issues -> Fit.NO
            Fit.CAUTION in issues -> Fit.CAUTION
            Fit.NO_GAIN in issues -> Fit.NO_GAIN
            else -> Fit.OK
        }
    }

    /**
     * NO subtracts 1000, which pushes such versions below any playable one. Since issues flags
     * NO_GAIN only for UHD, that penalty always works out to (5 − 3) × 6 + 8 = 20.
     */
    fun watchScoreOn(s: Spec, uiLanguage: String, d: KinoHubDevice, originWeight: Int = 0): Int {
        val issues = issues(s, d)
        var score = watchScore(s, uiLanguage, originWeight)
        if (Fit.NO in issues) score -= 1000
        if (Fit.CAUTION in issues) score -= 10
        return if (Fit.NO_GAIN in issues) {
            score - ((resolutionRank(s.resolution.value) - resolutionRank(KinoHubStreamInfo.Quality.FHD)) * 6 + 8)
        } else {
            score
        }
    }

    /**
     * Language is checked first, so a 720p version without a native voice reports NO_NATIVE_VOICE
     * rather than BELOW_FULL_HD.
     */
    fun compromise(s: Spec, uiLanguage: String): Compromise? {
        if (!native_(s, uiLanguage)) return Compromise.NO_NATIVE_VOICE
        if (resolutionRank(s.resolution.value) < 3) return Compromise.BELOW_FULL_HD
        return null
    }

    /** Оценка версии для просмотра: язык, озвучка, сиды, разрешение и качество сжатия. */
    fun watchScore(s: Spec, uiLanguage: String, originWeight: Int = 0): Int {
        // Unknown seeders (4) score above 1–4 seeders (−6), and zero seeders costs 100.
        val seederScore = when (s.seeders) {
            null -> 4
            0 -> -100
            in 1..4 -> -6
            in 5..19 -> 6
            else -> 12
        }
        // The comparison is strict, so exactly 45 Mbit/s is not heavy, and an unknown bitrate
        // never is.
        val heavy = (s.bitrateMbps ?: 0.0) > HEAVY_MBPS
        // Excluding CAM keeps its −50 rank from being multiplied by originWeight; CAM instead gets
        // the flat −100 at the end.
        val origin = s.origin.value.takeIf { it != KinoHubStreamInfo.Release.CAM }
        val originBonus = if (origin != null) originRank(origin) * originWeight else 0
        // For example, with UI "ru", a ru DUB voice, 30 seeders, FHD, a HIGH grade and weight 0,
        // the score is 40+6+12+18+8 = 84.
        return languageScore(s, uiLanguage) +
                voiceScore(s) +
                seederScore +
                resolutionRank(s.resolution.value) * 6 +
                gradeRank(s.assessment.grade) -
                (if (heavy) 25 else 0) -
                (if (s.upscaledDeclared) 12 else 0) +
                originBonus +
                (if (s.origin.value == KinoHubStreamInfo.Release.CAM) -100 else 0)
    }
}
