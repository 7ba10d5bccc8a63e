package com.sysalin.tv.data.repository

import android.os.Looper
import com.sysalin.tv.core.di.NetworkModule
import com.sysalin.tv.core.network.NetworkResult
import com.sysalin.tv.core.network.ServiceEndpoints
import com.sysalin.tv.domain.model.Addon
import com.sysalin.tv.domain.model.AddonResource
import com.sysalin.tv.domain.repository.AddonRepository
import java.lang.reflect.Proxy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.robolectric.Shadows.shadowOf
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/** A Retrofit client of [T] for the local replacement of [service] (LocalServers started): `<url>/<service>/`. */
internal inline fun <reified T> localApi(service: String): T =
    Retrofit.Builder()
        .baseUrl(ServiceEndpoints.serviceUrl(service))
        .addConverterFactory(MoshiConverterFactory.create(NetworkModule.provideMoshi()))
        .build()
        .create(T::class.java)

/** Answers each request with the first route whose path prefix matches it; 404 otherwise. */
internal fun MockWebServer.routes(vararg routes: Pair<String, MockResponse>) {
    dispatcher = object : Dispatcher() {
        override fun dispatch(request: RecordedRequest): MockResponse =
            routes.firstOrNull { request.path.orEmpty().startsWith(it.first) }?.second
                ?: MockResponse().setResponseCode(404)
    }
}

internal fun json(body: String): MockResponse =
    MockResponse().setHeader("Content-Type", "application/json").setBody(body.trimIndent())

/** An installed addon at [baseUrl] declaring [resources] for "movie" and "series". */
internal fun testAddon(id: String, baseUrl: String, vararg resources: String): Addon =
    Addon(
        id = id,
        name = id.uppercase(),
        baseUrl = baseUrl,
        types = listOf("movie", "series"),
        resources = resources.map { AddonResource(it) },
    )

internal class FakeAddonRepository(private val addons: List<Addon>) : AddonRepository {
    override fun getInstalledAddons(): Flow<List<Addon>> = flowOf(addons)
    override suspend fun fetchAddon(url: String): NetworkResult<Addon> = NetworkResult.Error("not used")
    override suspend fun addAddon(url: String) = Unit
    override suspend fun setAddonOrder(urls: List<String>) = Unit
    override suspend fun setAddonEnabled(url: String, enabled: Boolean) = Unit
}

/**
 * An instance made without running its constructor, for a dependency the tested path never
 * touches and whose own dependencies (Supabase, media servers) a unit test cannot build.
 */
internal inline fun <reified T> untouched(): T {
    val unsafeClass = Class.forName("sun.misc.Unsafe")
    val unsafe = unsafeClass.getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null)
    return unsafeClass.getMethod("allocateInstance", Class::class.java).invoke(unsafe, T::class.java) as T
}

/** Turns the main looper until [condition] holds, for up to thirty seconds (a busy machine is slow). */
internal fun awaitUntil(condition: () -> Boolean) {
    repeat(3000) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(10)
    }
    throw AssertionError("condition not reached")
}

/** An interface whose every call fails: a dependency the tested path must not call. */
internal inline fun <reified T> unused(): T =
    Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, _ -> error("unused: ${method.name}") } as T

/**
 * Runs [block] off the main thread while the main looper keeps turning, for up to a minute: work
 * that hands back to the main thread would otherwise wait on a thread that runBlocking holds.
 */
internal fun runOffMain(block: suspend CoroutineScope.() -> Unit) {
    val work = CoroutineScope(Dispatchers.IO).async(block = block)
    val deadline = System.currentTimeMillis() + 60_000
    while (!work.isCompleted) {
        check(System.currentTimeMillis() < deadline) { "not done in a minute" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
    runBlocking { work.await() }
}
