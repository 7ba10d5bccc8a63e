package com.sysalin.tv.kinohub

import android.content.Context
import com.sysalin.tv.domain.model.MetaTrailer
import java.util.Locale

/**
 * Подписи предложенных трейлеров (`lang`, `type`, `official`, `size`).
 * Название языка выводится на активном UI-языке приложения.
 */
object KinoHubTrailers {

    /** "Русский · официальный тизер" / "Українська · трейлер" — или пустая строка. */
    fun subtitle(t: MetaTrailer): String {
        val parts = buildList {
            language(t.lang)?.let { add(it) }
            t.type?.trim()?.lowercase()?.let { type ->
                val label = when (type) {
                    "trailer" -> KinoHubStreamLabels.pick("трейлер", "трейлер", "trailer")
                    "teaser" -> KinoHubStreamLabels.pick("тизер", "тизер", "teaser")
                    "featurette" -> KinoHubStreamLabels.pick("о съёмках", "про зйомки", "featurette")
                    "clip" -> KinoHubStreamLabels.pick("фрагмент", "фрагмент", "clip")
                    else -> null
                }
                // An unknown type adds nothing, and the official prefix never appears without a
                // known label.
                if (label != null) {
                    val prefix = if (t.official == true)
                        KinoHubStreamLabels.pick("официальный ", "офіційний ", "official ") else ""
                    add(prefix + label)
                }
            }
        }
        // With no parts this returns "", e.g. a null lang and type "behind".
        return parts.joinToString(" · ")
    }

    /** Человеческое название языка на текущем языке интерфейса, или null, если его нет. */
    fun language(code: String?): String? {
        val c = code?.trim()?.lowercase()?.takeIf { it.isNotEmpty() } ?: return null
        // "xx" counts as no language, so the subtitle then holds only the type part.
        if (c == "xx") return null
        // These three use fixed labels rather than the Locale display name.
        when (c) {
            "ru" -> return KinoHubStreamLabels.pick("Русский", "Російська", "Russian")
            "en" -> return KinoHubStreamLabels.pick("Английский", "Англійська", "English")
            "uk" -> return KinoHubStreamLabels.pick("Украинский", "Українська", "Ukrainian")
        }
        val locale = Locale.forLanguageTag(KinoHubStreamLabels.uiLanguage())
        val display = Locale.forLanguageTag(c).getDisplayLanguage(locale)
        // getDisplayLanguage returns the code itself for a tag it does not know, so that result is
        // dropped instead of showing a raw code like "zz".
        return display.takeIf { it.isNotBlank() && it.lowercase() != c }
            ?.replaceFirstChar { it.titlecase(locale) }
    }

    /** Качество трейлера по `size` (720→HD, 1080→FHD, 2160→UHD). */
    fun quality(t: MetaTrailer): KinoHubStreamInfo.Quality? =
        when {
            (t.size ?: 0) >= 2160 -> KinoHubStreamInfo.Quality.UHD
            (t.size ?: 0) >= 1080 -> KinoHubStreamInfo.Quality.FHD
            (t.size ?: 0) >= 720 -> KinoHubStreamInfo.Quality.HD
            else -> null
        }

    /**
     * Renaming this file loses every stored choice.
     */
    private const val PREFS = "kh_trailer_choice"

    /** Запомненный выбор пользователя: youtube id трейлера для этого проекта, или null. */
    fun chosen(context: Context, metaId: String): String? =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(metaId, null)

    /** Запоминаем выбранный трейлер (youtube id) для этого проекта. */
    fun remember(context: Context, metaId: String, ytId: String) {
        // One key per metaId, so a later choice replaces the earlier one; apply writes
        // asynchronously.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(metaId, ytId).apply()
    }
}
