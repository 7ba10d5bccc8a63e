/*
 * Builds a two-language glossary of video, audio and release terms and works out which of them
 * apply to one stream version. keysFor turns a version spec and its stream info into an ordered
 * list of string keys. all() builds every Term, choosing each text through term(). relevant() and
 * rest() split the full glossary into the terms that match those keys and the remaining terms.
 * Nothing is cached: each call to all() rebuilds the list and reads the language again, and
 * relevant and rest each call it. The key strings are the only link between keysFor and all(), so
 * a key must be spelled exactly the same in both places.
 */
package com.sysalin.tv.kinohub

object KinoHubGlossary {

    /**
     * Holds one glossary entry whose title and text are already resolved to a single language. The
     * key is the lookup id that keysFor produces and that relevant and rest match against.
     */
    data class Term(val key: String, val title: String, val text: String)

    // Ukrainian texts when the UI language is Ukrainian, Russian ones otherwise.
    private fun term(key: String, ruTitle: String, ruText: String, ukTitle: String, ukText: String): Term {
        /**
         * The Ukrainian pair is used only when pick returns exactly "uk". Any other result,
         * including "en", falls back to the Russian pair, because no English texts are stored
         * here.
         */
        if (KinoHubStreamLabels.pick("ru", "uk", "en") == "uk") {
            return Term(key, ukTitle, ukText)
        }
        return Term(key, ruTitle, ruText)
    }

    /**
     * Walks the spec's fields in a fixed order (resolution, dynamic range, bit depth, codec,
     * bitrate, origin, upscale, audio formats, channels, voice types, original, subtitles,
     * seeders) and appends one key per detected feature. That order becomes the display order in
     * relevant(). For example, a spec with FHD, range "HDR10+", codec "HEVC", a bitrate, origin
     * WEBDL and upscale UNKNOWN starts with fhd, hdr10plus, hevc, bitrate, webdl.
     */
    fun keysFor(s: KinoHubVersionSpec.Spec, info: KinoHubStreamInfo): List<String> {
        val keys = mutableListOf<String>()

        // A null resolution adds nothing. QHD has no term of its own and shares the "fhd" key with
        // FHD. The when is exhaustive over Quality, so any new enum value must be given a key here
        // before this compiles.
        s.resolution.value?.let { resolution ->
            keys += when (resolution) {
                KinoHubStreamInfo.Quality.UHD -> "4k"
                KinoHubStreamInfo.Quality.QHD,
                KinoHubStreamInfo.Quality.FHD -> "fhd"
                KinoHubStreamInfo.Quality.HD -> "hd"
                KinoHubStreamInfo.Quality.SD -> "sd"
            }
        }

        // The range is matched as an exact string. Plain "HDR" is treated as HDR10. Any other
        // spelling or letter case adds no key, because this when has no else branch.
        s.range.value?.let { range ->
            when (range) {
                "Dolby Vision" -> keys += "dv"
                "HDR" -> keys += "hdr10"
                "SDR" -> keys += "sdr"
                "HDR10" -> keys += "hdr10"
                "HDR10+" -> keys += "hdr10plus"
            }
        }

        // Any non-null bit depth adds "bits", whatever its value, since the single term covers
        // both 8 and 10 bit.
        s.bitDepth.value?.let { keys += "bits" }

        // Only these three exact codec strings produce a key. The general "codec" term is never
        // produced by keysFor, so it can only appear in rest().
        s.codec.value?.let { codec ->
            when (codec) {
                "H.264" -> keys += "avc"
                "HEVC" -> keys += "hevc"
                "AV1" -> keys += "av1"
            }
        }

        // Only whether a bitrate exists matters here, not its value.
        if (s.bitrateMbps != null) keys += "bitrate"

        // Each Release value maps to the key of its glossary entry. TV maps to "hdtv", and BLURAY
        // and BLURAY_SOURCE are kept apart as disc image versus unclear source.
        s.origin.value?.let { release ->
            keys += when (release) {
                KinoHubStreamInfo.Release.REMUX -> "remux"
                KinoHubStreamInfo.Release.BLURAY -> "bluray"
                KinoHubStreamInfo.Release.BLURAY_SOURCE -> "bluray_source"
                KinoHubStreamInfo.Release.BDRIP -> "bdrip"
                KinoHubStreamInfo.Release.WEBDL -> "webdl"
                KinoHubStreamInfo.Release.WEB -> "web"
                KinoHubStreamInfo.Release.WEBRIP -> "webrip"
                KinoHubStreamInfo.Release.TV -> "hdtv"
                KinoHubStreamInfo.Release.DVD -> "dvd"
                KinoHubStreamInfo.Release.CAM -> "cam"
            }
        }

        // Any upscale value other than UNKNOWN adds the key.
        if (s.upscale != KinoHubVersionSpec.Upscale.UNKNOWN) keys += "upscale"

        // Combines the stream-level audio list with every voice's formats, so a format found on
        // any single track counts. For example, info.audio [AAC] plus a voice with [EAC3, ATMOS]
        // gives the set {AAC, EAC3, ATMOS}. The set only serves fast contains checks below.
        val codecFormats = info.audio + s.voices.flatMap { it.formats }
        val formatSet = codecFormats.toSet()

        // These checks run in a fixed order, so audio keys always come out as atmos, truehd, dts,
        // ddplus, dd, aac, regardless of the order the formats were listed in.
        if (formatSet.contains(KinoHubStreamInfo.Audio.ATMOS)) keys += "atmos"
        if (formatSet.contains(KinoHubStreamInfo.Audio.TRUEHD)) keys += "truehd"
        if (formatSet.contains(KinoHubStreamInfo.Audio.DTS)) keys += "dts"
        if (formatSet.contains(KinoHubStreamInfo.Audio.EAC3)) keys += "ddplus"
        if (formatSet.contains(KinoHubStreamInfo.Audio.AC3)) keys += "dd"
        if (formatSet.contains(KinoHubStreamInfo.Audio.AAC)) keys += "aac"

        // The "channels" key is added when a 7.1 or 5.1 format tag is present, or when any voice
        // reports more than two channels. A null channel count counts as 0. So a voice with
        // channels 6 adds the key, while voices with 2 or null do not.
        if (formatSet.contains(KinoHubStreamInfo.Audio.CH71) ||
            formatSet.contains(KinoHubStreamInfo.Audio.CH51) ||
            s.voices.any { (it.channels ?: 0) > 2 }
        ) keys += "channels"

        // Voices without a type are skipped, and distinct adds each type only once. The key is
        // "voice_" plus the lowercased enum name, so a type named MVO gives "voice_mvo". A type
        // whose key has no matching entry in all() is later dropped silently by relevant().
        s.voices.mapNotNull { it.type }.distinct().forEach { type ->
            keys += "voice_${type.name.lowercase()}"
        }

        // One voice flagged original is enough to add the key.
        if (s.voices.any { it.original }) keys += "original"

        // Only the presence of subtitles counts. Their number and languages are ignored.
        if (info.subtitles.isNotEmpty()) keys += "subtitles"

        // A seeder count of zero still adds the key, because only null is excluded.
        if (s.seeders != null) keys += "seeders"

        // distinct keeps each key's first position, so the output has no duplicates and keeps the
        // order built above.
        return keys.distinct()
    }

    /**
     * The result follows keysFor order, not glossary order. Keys without a matching term are
     * dropped by mapNotNull, so the list can be shorter than keysFor's output.
     */
    fun relevant(s: KinoHubVersionSpec.Spec, info: KinoHubStreamInfo): List<Term> {
        // associateBy keeps the last term for a repeated key, so every key in all() must be unique
        // for the lookup to hit the intended entry.
        val map = all().associateBy { it.key }
        return keysFor(s, info).mapNotNull { map[it] }
    }

    /**
     * Keeps the order of all() and removes every term whose key keysFor produced. Keys that
     * keysFor never emits, such as "codec", "internet" and "size", always end up here. When the
     * keys in all() are unique, relevant() and rest() together contain each term exactly once.
     */
    fun rest(s: KinoHubVersionSpec.Spec, info: KinoHubStreamInfo): List<Term> {
        val used = keysFor(s, info).toSet()
        return all().filterNot { used.contains(it.key) }
    }

    /**
     * Rebuilds the whole list on every call, and term() checks the language for each entry, so a
     * language change shows up on the next call. The order of this list is the order that rest()
     * returns.
     */
    fun all(): List<Term> = listOf(
        term(
            "4k", "4K (Ultra HD)",
            "Кадр 3840 × 2160: в четыре раза больше точек, чем у Full HD. На большом экране с дивана видно больше деталей. Но 4K с маленьким потоком может выглядеть хуже хорошего Full HD: смотрите ещё на поток в Мбит/с.",
            "4K (Ultra HD)",
            "Кадр 3840 × 2160: учетверо більше точок, ніж у Full HD. На великому екрані з дивана видно більше деталей. Але 4K з малим потоком може виглядати гірше за добрий Full HD: дивіться ще на потік у Мбіт/с."
        ),
        term(
            "fhd", "Full HD",
            "Кадр 1920 × 1080. Стандарт телеэфира в HD и большинства фильмов до 2015 года. Хороший Full HD с высоким потоком выглядит очень чисто и весит в несколько раз меньше 4K.",
            "Full HD",
            "Кадр 1920 × 1080. Стандарт HD-ефіру й більшості фільмів до 2015 року. Добрий Full HD з високим потоком виглядає дуже чисто й важить у кілька разів менше за 4K."
        ),
        term(
            "hd", "HD (720p)",
            "Кадр 1280 × 720. На большом телевизоре заметно мягче Full HD; подходит, если интернет слабый.",
            "HD (720p)",
            "Кадр 1280 × 720. На великому телевізорі помітно м'якше за Full HD; підходить, якщо інтернет слабкий."
        ),
        term(
            "sd", "SD",
            "Старое разрешение, 720 × 576 и меньше. На большом экране выглядит размыто. Берите, только если другой версии нет.",
            "SD",
            "Стара роздільність, 720 × 576 і менше. На великому екрані розмито. Беріть, лише якщо іншої версії немає."
        ),
        term(
            "sdr", "SDR (обычная картинка)",
            "Привычная яркость и цвета, как у обычного телеэфира. Работает на любом телевизоре. Если у версии нет знака HDR или Dolby Vision, значит, картинка обычная.",
            "SDR (звичайна картинка)",
            "Звична яскравість і кольори, як у звичайному ефірі. Працює на будь-якому телевізорі. Якщо у версії немає знака HDR чи Dolby Vision, картинка звичайна."
        ),
        term(
            "hdr10", "HDR10",
            "Расширенная яркость: блики и солнце ярче, в тенях больше деталей, цвета насыщеннее. Одна настройка яркости на весь фильм. Нужен телевизор с HDR; на обычном картинка будет тусклой.",
            "HDR10",
            "Розширена яскравість: відблиски й сонце яскравіші, у тінях більше деталей, кольори насиченіші. Одне налаштування яскравості на весь фільм. Потрібен телевізор з HDR; на звичайному картинка буде тьмяною."
        ),
        term(
            "hdr10plus", "HDR10+",
            "Как HDR10, но яркость подстраивается под каждую сцену. Если телевизор HDR10+ не умеет, он покажет обычный HDR10.",
            "HDR10+",
            "Як HDR10, але яскравість підлаштовується під кожну сцену. Якщо телевізор HDR10+ не вміє, він покаже звичайний HDR10."
        ),
        term(
            "dv", "Dolby Vision",
            "HDR от Dolby: яркость и цвет подстраиваются под каждую сцену и под ваш телевизор. Обычно лучшая картинка, если телевизор поддерживает Dolby Vision. У большинства раздач есть запасной HDR10. Версия только с Dolby Vision профиля 5 на телевизоре без Dolby Vision даёт неправильные, зелёно-фиолетовые цвета.",
            "Dolby Vision",
            "HDR від Dolby: яскравість і колір підлаштовуються під кожну сцену й під ваш телевізор. Зазвичай найкраща картинка, якщо телевізор підтримує Dolby Vision. У більшості роздач є запасний HDR10. Версія лише з Dolby Vision профілю 5 на телевізорі без Dolby Vision дає неправильні, зелено-фіолетові кольори."
        ),
        term(
            "bits", "8 и 10 бит",
            "Сколько оттенков у каждого цвета: 8 бит это 256, 10 бит это 1024. С 10 битами небо и тени без «ступенек». Для HDR нужен 10 бит.",
            "8 і 10 біт",
            "Скільки відтінків має кожен колір: 8 біт це 256, 10 біт це 1024. З 10 бітами небо й тіні без «сходинок». Для HDR потрібно 10 біт."
        ),
        term(
            "hevc", "HEVC (H.265)",
            "Современный способ сжатия видео: при том же качестве файл примерно вдвое меньше, чем у H.264. Стандарт для 4K и HDR, телевизор его поддерживает аппаратно.",
            "HEVC (H.265)",
            "Сучасний спосіб стиснення відео: за тієї ж якості файл приблизно вдвічі менший, ніж у H.264. Стандарт для 4K і HDR, телевізор підтримує його апаратно."
        ),
        term(
            "avc", "H.264 (AVC)",
            "Старый и самый совместимый способ сжатия. Для 4K даёт большие файлы; в Full HD отлично подходит.",
            "H.264 (AVC)",
            "Старий і найсумісніший спосіб стиснення. Для 4K дає великі файли; у Full HD чудово підходить."
        ),
        term(
            "av1", "AV1",
            "Самый новый способ сжатия, ещё экономнее HEVC. Не все телевизоры декодируют его аппаратно: если версия с AV1 дёргается, выберите HEVC.",
            "AV1",
            "Найновіший спосіб стиснення, ще ощадливіший за HEVC. Не всі телевізори декодують його апаратно: якщо версія з AV1 смикається, оберіть HEVC."
        ),
        term(
            "codec", "Кодек",
            "Способ, которым видео сжато в файл. От него зависят размер файла при том же качестве и нагрузка на телевизор.",
            "Кодек",
            "Спосіб, яким відео стиснуто у файл. Від нього залежать розмір файлу за тієї ж якості й навантаження на телевізор."
        ),
        term(
            "bitrate", "Поток, Мбит/с",
            "Сколько данных приходится на секунду видео. При одном разрешении и кодеке больше поток: меньше квадратиков и размытия. Мы считаем средний: размер файла делим на длительность, в динамичных сценах бывает выше. Ориентиры: 4K HEVC 15–30, Full HD HEVC 5–10, Blu-ray Remux 4K 40–80.",
            "Потік, Мбіт/с",
            "Скільки даних припадає на секунду відео. За однієї роздільності й кодека більший потік: менше квадратиків і розмиття. Ми рахуємо середній: розмір файлу ділимо на тривалість, у динамічних сценах буває вищий. Орієнтири: 4K HEVC 15–30, Full HD HEVC 5–10, Blu-ray Remux 4K 40–80."
        ),
        term(
            "internet", "Какой нужен интернет",
            "Точно заранее не скажет никто, поэтому мы пишем ориентир с пометкой «оценка». Считаем так: размер файла делим на длительность фильма и получаем средний поток (80 ГБ за 2 ч 8 мин ≈ 83 Мбит/с), к нему добавляем половину на сцены, где поток выше. Скорость торрента ещё зависит от числа раздающих и от вашей сети. Если видео останавливается, выберите версию легче.",
            "Який потрібен інтернет",
            "Точно заздалегідь не скаже ніхто, тому ми пишемо орієнтир із позначкою «оцінка». Рахуємо так: розмір файлу ділимо на тривалість фільму й отримуємо середній потік (80 ГБ за 2 год 8 хв ≈ 83 Мбіт/с), до нього додаємо половину на сцени, де потік вищий. Швидкість торента ще залежить від кількості роздавачів і від вашої мережі. Якщо відео зупиняється, виберіть легшу версію."
        ),
        term(
            "remux", "Blu-ray Remux",
            "Видео и звук с диска Blu-ray без пересжатия. Лучшее качество и самые большие файлы: 50–90 ГБ для 4K.",
            "Blu-ray Remux",
            "Відео й звук з диска Blu-ray без перестиснення. Найкраща якість і найбільші файли: 50–90 ГБ для 4K."
        ),
        term(
            "bluray", "Blu-ray Disc",
            "Полный образ диска Blu-ray. Качество как у диска.",
            "Blu-ray Disc",
            "Повний образ диска Blu-ray. Якість як у диска."
        ),
        term(
            "bluray_source", "Blu-ray",
            "В названии только «BluRay»: видео взято с диска Blu-ray, а пережато оно или нет, по названию не понять.",
            "Blu-ray",
            "У назві лише «BluRay»: відео взято з диска Blu-ray, а чи перестиснуто його, з назви не зрозуміти."
        ),
        term(
            "bdrip", "BDRip",
            "Пересжатый Blu-ray: файл меньше, качество зависит от того, кто сжимал. Хороший BDRip почти не отличить от диска.",
            "BDRip",
            "Перестиснений Blu-ray: файл менший, якість залежить від того, хто стискав. Добрий BDRip майже не відрізнити від диска."
        ),
        term(
            "webdl", "WEB-DL",
            "Файл со стримингового сервиса (Netflix, Apple TV и другие) без пересжатия. Качество как на самом сервисе.",
            "WEB-DL",
            "Файл зі стримінгового сервісу (Netflix, Apple TV та інші) без перестиснення. Якість як на самому сервісі."
        ),
        term(
            "web", "WEB",
            "В названии раздачи только «WEB»: файл из интернета, а нетронутый он или пересжатый, по названию не понять.",
            "WEB",
            "У назві роздачі лише «WEB»: файл з інтернету, а чи перестиснений він, з назви не зрозуміло."
        ),
        term(
            "webrip", "WEBRip",
            "Запись или пересжатие со стримингового сервиса. Обычно немного хуже WEB-DL.",
            "WEBRip",
            "Запис або перестиснення зі стримінгового сервісу. Зазвичай трохи гірше за WEB-DL."
        ),
        term(
            "hdtv", "HDTV",
            "Запись с телеэфира. Бывают логотип канала и реклама.",
            "HDTV",
            "Запис з телеефіру. Бувають логотип каналу й реклама."
        ),
        term(
            "dvd", "DVD",
            "Копия DVD: разрешение SD, на большом экране мягко.",
            "DVD",
            "Копія DVD: роздільність SD, на великому екрані м'яко."
        ),
        term(
            "cam", "Экранка (CAMRip, TS)",
            "Снято камерой в кинотеатре. Плохие картинка и звук, видны головы зрителей. Мы показываем такие версии последними.",
            "Екранка (CAMRip, TS)",
            "Знято камерою в кінотеатрі. Погані картинка й звук, видно голови глядачів. Такі версії показуємо останніми."
        ),
        term(
            "upscale", "Апскейл",
            "Картинку растянули программой из меньшего разрешения до 4K. По цифрам это 4K, а деталей больше не стало.",
            "Апскейл",
            "Картинку розтягнули програмою з меншої роздільності до 4K. За цифрами це 4K, а деталей не побільшало."
        ),
        term(
            "channels", "2.0, 5.1, 7.1",
            "Сколько каналов звука. 2.0: стерео. 5.1: пять колонок вокруг и сабвуфер. 7.1: ещё две колонки сзади. Через динамики телевизора многоканальный звук сводится в стерео.",
            "2.0, 5.1, 7.1",
            "Скільки каналів звуку. 2.0: стерео. 5.1: п'ять колонок довкола й сабвуфер. 7.1: ще дві колонки позаду. Через динаміки телевізора багатоканальний звук зводиться в стерео."
        ),
        term(
            "atmos", "Dolby Atmos",
            "Объёмный звук с высотой: звуки могут идти сверху. Слышен только через саундбар или ресивер с Atmos. Через динамики телевизора играет как обычный объёмный звук. Atmos часто есть только у английской дорожки: знак Atmos мы ставим у той дорожки, где он есть.",
            "Dolby Atmos",
            "Об'ємний звук із висотою: звуки можуть іти згори. Чути лише через саундбар або ресивер з Atmos. Через динаміки телевізора грає як звичайний об'ємний звук. Atmos часто є лише в англійської доріжки: знак Atmos ставимо біля тієї доріжки, де він є."
        ),
        term(
            "ddplus", "Dolby Digital Plus (DD+, E-AC-3)",
            "Объёмный звук стриминговых сервисов, обычно 5.1. Может нести Atmos.",
            "Dolby Digital Plus (DD+, E-AC-3)",
            "Об'ємний звук стримінгових сервісів, зазвичай 5.1. Може нести Atmos."
        ),
        term(
            "dd", "Dolby Digital (AC-3)",
            "Классический объёмный звук 5.1 с DVD и телеэфира. Понимают все телевизоры и саундбары.",
            "Dolby Digital (AC-3)",
            "Класичний об'ємний звук 5.1 з DVD і телеефіру. Розуміють усі телевізори й саундбари."
        ),
        term(
            "truehd", "Dolby TrueHD",
            "Звук с Blu-ray без потерь. Atmos на Blu-ray обычно идёт внутри TrueHD. Чтобы услышать его полностью, нужен ресивер или саундбар, который принимает TrueHD.",
            "Dolby TrueHD",
            "Звук з Blu-ray без втрат. Atmos на Blu-ray зазвичай іде всередині TrueHD. Щоб почути його повністю, потрібен ресивер або саундбар, що приймає TrueHD."
        ),
        term(
            "dts", "DTS",
            "Объёмный звук от DTS, конкурента Dolby. DTS-HD MA: без потерь, с Blu-ray. Не все телевизоры и саундбары умеют DTS: если со звуком беда, выберите версию с Dolby.",
            "DTS",
            "Об'ємний звук від DTS, конкурента Dolby. DTS-HD MA: без втрат, з Blu-ray. Не всі телевізори й саундбари вміють DTS: якщо зі звуком біда, оберіть версію з Dolby."
        ),
        term(
            "aac", "AAC",
            "Сжатый звук, обычно стерео. Бывает у лёгких версий из интернета.",
            "AAC",
            "Стиснений звук, зазвичай стерео. Буває в легких версіях з інтернету."
        ),
        term(
            "voice_dub", "Дубляж",
            "Актёры заново озвучили все роли, оригинальных голосов не слышно. Как в кинотеатре.",
            "Дубляж",
            "Актори заново озвучили всі ролі, оригінальних голосів не чути. Як у кінотеатрі."
        ),
        term(
            "voice_mvo", "Многоголосая озвучка",
            "Несколько актёров читают перевод поверх тихого оригинала. Студию видно в названии: LostFilm, HDRezka и другие.",
            "Багатоголоса озвучка",
            "Кілька акторів читають переклад поверх тихого оригіналу. Студію видно в назві: LostFilm, HDRezka та інші."
        ),
        term(
            "voice_dvo", "Двухголосая озвучка",
            "Мужской и женский голос поверх оригинала.",
            "Двоголоса озвучка",
            "Чоловічий і жіночий голос поверх оригіналу."
        ),
        term(
            "voice_vo1", "Одноголосая озвучка",
            "Один голос читает все роли поверх оригинала.",
            "Одноголоса озвучка",
            "Один голос читає всі ролі поверх оригіналу."
        ),
        term(
            "voice_author", "Авторский перевод",
            "Перевод одного известного переводчика его голосом, например Гоблина или Володарского.",
            "Авторський переклад",
            "Переклад одного відомого перекладача його голосом, наприклад Гобліна чи Володарського."
        ),
        term(
            "voice_amateur", "Любительская озвучка",
            "Перевод от любителей. Качество очень разное.",
            "Аматорська озвучка",
            "Переклад від аматорів. Якість дуже різна."
        ),
        term(
            "original", "Оригинал",
            "Звук на языке, на котором фильм снят, без перевода.",
            "Оригінал",
            "Звук мовою, якою фільм знято, без перекладу."
        ),
        term(
            "subtitles", "Субтитры",
            "Текст перевода внизу экрана. Включаются в плеере кнопкой «Звук и субтитры».",
            "Субтитри",
            "Текст перекладу внизу екрана. Вмикаються в плеєрі кнопкою «Звук і субтитри»."
        ),
        term(
            "seeders", "Раздают",
            "Сколько людей сейчас отдают этот файл. Больше раздающих: быстрее старт и меньше подгрузок. Если раздающих меньше пяти, версия может не запуститься.",
            "Роздають",
            "Скільки людей зараз віддають цей файл. Більше тих, хто роздає: швидший старт і менше підвантажень. Якщо їх менше п'яти, версія може не запуститися."
        ),
        term(
            "size", "Размер файла",
            "Сколько весит файл. Больше при том же разрешении обычно значит лучше картинка, но дольше старт на медленном интернете.",
            "Розмір файлу",
            "Скільки важить файл. Більший за тієї ж роздільності зазвичай означає кращу картинку, але довший старт на повільному інтернеті."
        ),
    )
}
