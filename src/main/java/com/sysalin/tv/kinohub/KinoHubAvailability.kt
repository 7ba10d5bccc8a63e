/*
 * Keeps an in-memory and on-disk cache of per-movie availability summaries built from Torrentio
 * addon streams. ensure loads the disk cache once, selects ids that are neither fresh nor already
 * being checked, and runs check for each of them on IO, with at most three running at once. It
 * stores each result, bumps version, and then saves. check resolves an IMDb id, gathers streams
 * from every addon and summarizes them with KinoHubAvail.of.
 */
package com.sysalin.tv.kinohub

import android.content.Context
import android.util.Log
import com.sysalin.tv.core.network.NetworkResult
import com.sysalin.tv.domain.model.Addon
import com.sysalin.tv.domain.model.Stream
import com.sysalin.tv.domain.repository.StreamRepository
import dagger.hilt.android.EntryPointAccessors
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONObject

/**
 * Кэш доступности фильмов по стримам Torrentio. Каждое изменение кэша
 * увеличивает [version].
 */
internal object KinoHubAvailability {

  private const val TAG = "KhAvail"
  private const val FILE = "kh_availability_v3.json"

  /**
   * 12 × 3,600,000 ms is 12 hours; TTL_POOR is 3 hours, so entries that are not watchable are
   * rechecked sooner.
   */
  private const val TTL_GOOD = 12 * 3600_000L
  private const val TTL_POOR = 3 * 3600_000L

  private val memory = ConcurrentHashMap<String, KinoHubAvail>()
  /**
   * Ids currently being checked, so concurrent ensure calls never launch duplicate checks for the
   * same id.
   */
  private val inFlight = ConcurrentHashMap.newKeySet<String>()
  private val gate = Semaphore(3) // не больше трёх проверок одновременно
  private val _version = MutableStateFlow(0)
  val version: StateFlow<Int> = _version

  fun cached(id: String): KinoHubAvail? = memory[id]

  private fun fresh(a: KinoHubAvail, now: Long): Boolean {
    val ttl = if (a.watchable) TTL_GOOD else TTL_POOR
    // A watchable entry aged 4 h is fresh (4 h < 12 h), while a non-watchable entry of the same
    // age is stale (4 h ≥ 3 h).
    return now - a.at < ttl
  }

  @Volatile private var loaded = false

  suspend fun ensure(context: Context, ids: List<String>) {
    load(context)
    val now = System.currentTimeMillis()
    // Keeps ids that have no entry or only a stale one.
    val todo = ids.distinct().filter { id -> memory[id]?.let { fresh(it, now) } != true }
      .filter { inFlight.add(it) }
    if (todo.isEmpty()) return

    val app = context.applicationContext
    val ep = EntryPointAccessors.fromApplication(app, KinoHubAvailabilityEntryPoint::class.java)
    // Проверяем только через установленные аддоны Torrentio.
    val addons = runCatching { ep.addonRepository().getInstalledAddons().first() }
      .getOrDefault(emptyList())
      .filter { it.id.contains("torrentio", true) || it.baseUrl.contains("torrentio", true) }
    if (addons.isEmpty()) {
      // Releases the claims so a later call can retry once an addon is installed.
      todo.forEach { inFlight.remove(it) }
      Log.i(TAG, "Torrentio не подключён: доступность не проверяем")
      return
    }

    // coroutineScope returns only after every launched check finishes, so save sees all new
    // results.
    coroutineScope {
      for (id in todo) {
        launch(Dispatchers.IO) {
          try {
            // A null result (no IMDb id or a failed addon request) is not cached, so the id is tried
            // again on the next call.
            val a = gate.withPermit { check(ep.streamRepository(), addons, id) } ?: return@launch
            memory[id] = a
            // Each stored result bumps version, so collectors can re-read cached.
            _version.value = _version.value + 1
          } finally {
            inFlight.remove(id)
          }
        }
      }
    }
    save(context)
  }

  // Torrentio ищет по IMDb-ид: не-IMDb ид сначала переводим, без перевода проверки нет.
  suspend fun check(repo: StreamRepository, addons: List<Addon>, id: String): KinoHubAvail? {
    // A non-tt id with no IMDb mapping yields null.
    val tt = if (id.startsWith("tt")) id else KinoHubIdBridge.imdbFor("movie", id) ?: return null
    val streams = mutableListOf<Stream>()
    for (addon in addons) {
      // Не ждём ответа аддона дольше 15 с.
      val part = (withTimeoutOrNull(15_000) {
        repo.getStreamsFromAddon(addon, "movie", tt)
      } as? NetworkResult.Success)?.data ?: return null
      streams.addAll(part)
    }
    val counts = streams.map { KinoHubStreamInfo.parse(it.name, it.title, it.description, it.behaviorHints?.filename, it.behaviorHints?.videoSize) }
    val memo = KinoHubAvail.of(counts)

    Log.i(TAG, "$id ($tt): ${memo.count} версий, лучшее ${memo.best}, с родным звуком ${memo.ruBest}, 4K с родным ${memo.uhdRu}")

    return memo
  }

  // Кэш с диска читается один раз за процесс.
  private suspend fun load(context: Context) {
    if (loaded) return
    withContext(Dispatchers.IO) {
      runCatching {
        val f = File(context.filesDir, FILE)
        if (f.exists()) {
          val root = JSONObject(f.readText())
          // putIfAbsent lets entries already computed in memory win over disk ones.
          for (k in root.keys()) memory.putIfAbsent(k, KinoHubAvail.fromJson(root.getJSONObject(k)))
        }
      }
      // Set even when reading or parsing fails, so a broken file is not retried in this process.
      loaded = true
    }
    // Загруженные с диска записи сообщаем одним увеличением версии.
    if (memory.isNotEmpty()) _version.value = _version.value + 1
  }

  // Пишем во временный файл и переименовываем его в основной.
  private suspend fun save(context: Context) = withContext(Dispatchers.IO) {
    runCatching {
      val now = System.currentTimeMillis()
      val root = JSONObject()
      // Only entries younger than 12 h are written; older ones would be stale on load anyway.
      for ((k, v) in memory) if (now - v.at < TTL_GOOD) root.put(k, v.toJson())
      val tmp = File(context.filesDir, "$FILE.tmp")
      tmp.writeText(root.toString())
      tmp.renameTo(File(context.filesDir, FILE))
    }
  }
}
