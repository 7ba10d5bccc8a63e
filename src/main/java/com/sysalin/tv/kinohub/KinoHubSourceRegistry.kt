package com.sysalin.tv.kinohub

/** Процессная точка регистрации search-источника по ссылке. */
object KinoHubSourceRegistry {

    /**
     * Registration outcome. Ok carries the addon URL and display name, and Error carries a
     * message.
     */
    sealed interface Result {
        data class Ok(val addonUrl: String, val name: String) : Result
        data class Error(val message: String) : Result
    }

    /** Обработчик регистрации ссылки; `null` — обработчик не задан. */
    @Volatile
    var registrar: ((String) -> Result)? = null

    /** Похожа ли ссылка на search-сервис (Torznab, `t=caps` или `apikey`-запрос к `/api`). */
    fun looksLikeSearchService(url: String): Boolean =
        url.contains(Regex("(?i)torznab|[?&]t=caps|/api\\?(.*&)?apikey="))
}
