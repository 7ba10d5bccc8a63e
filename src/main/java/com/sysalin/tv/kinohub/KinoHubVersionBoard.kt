package com.sysalin.tv.kinohub

/**
 * Экранные табы быстрого выбора версий фильма: фильтр по качеству и по языку.
 * Вся оценка — в KinoHubVersionSpec; этот файл только режет уже оценённый список.
 */
object KinoHubVersionBoard {

    enum class Tier { UHD, FHD, HD, ALL }

    enum class Role { OPTIMAL, BEST_PICTURE }

    data class Tab(val tier: Tier, val count: Int)

    data class Pick(
        val index: Int,
        val roles: List<Role>,
        val compromise: KinoHubVersionSpec.Compromise? = null,
    )

    data class LanguageOption(val code: String?, val count: Int)

    data class View(
        val tabs: List<Tab>,
        val tier: Tier?,
        val languages: List<LanguageOption>,
        val language: String?,
        val picks: List<Pick>,
        val rest: List<Int>,
    )

    fun tierOf(spec: KinoHubVersionSpec.Spec): Tier? {
        val resolution = spec.resolution.value as KinoHubStreamInfo.Quality? ?: return null
        return when (resolution) {
            KinoHubStreamInfo.Quality.UHD -> Tier.UHD
            // QHD shares the Full HD tab.
            KinoHubStreamInfo.Quality.FHD, KinoHubStreamInfo.Quality.QHD -> Tier.FHD
            KinoHubStreamInfo.Quality.HD -> Tier.HD
            else -> null
        }
    }

    private fun inTier(spec: KinoHubVersionSpec.Spec, t: Tier) = t == Tier.ALL || tierOf(spec) == t

    fun tierTitle(t: Tier) = when (t) {
        Tier.UHD -> "4K"
        Tier.FHD -> "Full HD"
        Tier.HD -> "HD"
        Tier.ALL -> KinoHubVersionLabels.all()
    }

    private fun languagesOf(spec: KinoHubVersionSpec.Spec) = spec.voices.mapNotNull { it.language }.toSet()

    fun build(specs: List<KinoHubVersionSpec.Spec>, uiLanguage: String, tier: Tier?, language: String?): View {
        // Язык, которого нет ни в одной версии, сбрасывается в «все».
        val lang = if (language != null && specs.none { language in languagesOf(it) }) null else language
        val rows = specs.indices.filter { lang == null || lang in languagesOf(specs[it]) }
        // Подсчёт по каждому разрешению; табы без версий не показываются.
        val tabs = Tier.values().map { t -> Tab(t, rows.count { inTier(specs[it], t) }) }
        val visibleTabs = tabs.filter { it.count > 0 }
        if (visibleTabs.isEmpty()) {
            // Languages here are counted over all specs, so the user can still leave a language
            // that matches nothing.
            return View(emptyList(), null, languagesIn(specs, specs.indices.toList(), uiLanguage), lang, emptyList(), emptyList())
        }

        // Якорный таб — разрешение оптимальной версии среди подходящих по языку.
        val anchor = KinoHubVersionSpec.optimal(rows.map { specs[it] }, uiLanguage)
        // The optimal index points into the row-filtered list and is mapped back through rows. An
        // unknown resolution falls back to ALL.
        val anchorTier = anchor?.let { tierOf(specs[rows[it]]) } ?: Tier.ALL
        // Выбранный таб сохраняется, пока он есть среди видимых; иначе — якорный.
        val activeTier = if (tier != null && visibleTabs.any { it.tier == tier }) tier else anchorTier

        val inTab = rows.filter { inTier(specs[it], activeTier) }
        val tabSpecs = inTab.map { specs[it] }
        // Indices returned for tabSpecs are positions in inTab and are mapped back to specs
        // indices.
        val optimal = KinoHubVersionSpec.optimal(tabSpecs, uiLanguage)
            ?.let { inTab[it] }
        val best = KinoHubVersionSpec.bestPicture(tabSpecs, uiLanguage)
            ?.let { inTab[it] }

        val picks: List<Pick> = when {
            optimal == null && best == null -> emptyList()
            // Обе роли у одной версии → одна карточка.
            optimal == best -> listOf(Pick(optimal!!, listOf(Role.OPTIMAL, Role.BEST_PICTURE), compromiseAt(specs, uiLanguage, optimal)))
            // Разные версии (или одной из ролей нет) → отдельные карточки.
            else -> listOfNotNull(
                optimal?.let { Pick(it, listOf(Role.OPTIMAL), compromiseAt(specs, uiLanguage, it)) },
                best?.let { Pick(it, listOf(Role.BEST_PICTURE), compromiseAt(specs, uiLanguage, it)) },
            )
        }
        val pickedIndices = picks.map { it.index }.toSet()
        val rest = inTab.filter { it !in pickedIndices }
            .sortedByDescending { KinoHubVersionSpec.watchScore(specs[it], uiLanguage) }

        return View(
            tabs = visibleTabs,
            tier = activeTier,
            languages = languagesIn(specs, specs.indices.filter { inTier(specs[it], activeTier) }, uiLanguage),
            language = lang,
            picks = picks,
            rest = rest,
        )
    }

    private fun compromiseAt(list: List<KinoHubVersionSpec.Spec>, s: String, i: Int): KinoHubVersionSpec.Compromise? =
        KinoHubVersionSpec.compromise(list[i], s)

    // Первым идёт вариант «все языки», затем свой UI-язык → русский → украинский →
    // остальные по частоте, не больше пяти языков.
    private fun languagesIn(specs: List<KinoHubVersionSpec.Spec>, indices: List<Int>, uiLanguage: String): List<LanguageOption> {
        val counts = indices.flatMap { languagesOf(specs[it]) }.groupingBy { it }.eachCount()
        // distinct prevents a duplicate when the UI language is ru or uk. Only languages that are
        // present get promoted.
        val promoted = listOf(uiLanguage, "ru", "uk").distinct().filter { counts.containsKey(it) }
        val rest = counts.keys.filter { it !in promoted }.sortedByDescending { counts[it] }

        val finalList = promoted + rest
        // Promoted languages come first, so the cut to five drops only the least frequent of the
        // rest.
        val languages = finalList.take(5)

        return buildList {
            add(LanguageOption(null, indices.size))
            languages.forEach { add(LanguageOption(it, counts.getValue(it))) }
        }
    }

    // Круговой переход к следующему языку в списке.
    fun nextLanguage(view: View): String? {
        val languageCodes = view.languages.map { it.code }
        val index = languageCodes.indexOf(view.language)

        // The list always starts with the null "all" entry, so its size is at least 1. A code
        // missing from the list gives index -1, which maps to entry 0. Example: [null, ru, en]
        // with en selected gives (2+1)%3 = 0, which is back to null.
        return languageCodes[(index + 1) % languageCodes.size]
    }
}
