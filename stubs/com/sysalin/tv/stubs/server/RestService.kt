// Stand-in for Supabase PostgREST under /rest/v1: the tables the app reads (GET /<table> with the
// select, eq. and order filters it uses; rows from data/backend.json) and the RPCs it calls
// (POST /rpc/<fn>): the account sync pushes and pulls, profile lock states, device sessions,
// member access and membership (read from the seeded memberships, which grant nothing by
// default; a test may add one with insert), the watch-party functions (WatchPartyService) and the
// TV sign-in ones (TvLoginService). Rows live in memory per account.
package com.sysalin.tv.stubs.server

import fi.iki.elonen.NanoHTTPD
import fi.iki.elonen.NanoHTTPD.Response.Status
import java.time.Instant
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put

internal class RestService(
    private val seed: JsonObject,
    private val auth: AuthService,
    private val party: WatchPartyService,
    private val tvLogins: TvLoginService,
) : LocalService {
    private val tables: Map<String, MutableList<JsonObject>> = (seed["tables"] as JsonObject).mapValues { (_, rows) ->
        rows.jsonArray.mapTo(CopyOnWriteArrayList()) { it.jsonObject }
    }

    /** Adds [row] to the seeded [table] while the servers run. */
    fun insert(table: String, row: JsonObject) {
        tables.getValue(table).add(row)
    }

    /** (user id, document name) to the stored JSON, e.g. (u, "addons:1"). */
    private val documents = ConcurrentHashMap<Pair<String, String>, JsonElement>()

    /** (user id, client id) to the device row. */
    private val devices = ConcurrentHashMap<Pair<String, String>, JsonObject>()

    /**
     * Only GET on a table and POST to /rpc/ are served. Inserts, updates and deletes on /<table>
     * get null here, where PostgREST would write the rows, so seeded rows change only through
     * insert.
     */
    override fun serve(request: HttpRequest): NanoHTTPD.Response? = when {
        request.method == "POST" && request.path.startsWith("/rpc/") -> rpc(request.path.removePrefix("/rpc/"), request)
        request.method == "GET" -> select(request.path.trim('/'), request.query)
        else -> null
    }

    /** `select=a,b`, `<column>=eq.<value>` and `order=<column>[.asc|.desc]`. */
    private fun select(table: String, query: Map<String, String>): NanoHTTPD.Response {
        val rows = tables[table] ?: return failure(Status.NOT_FOUND, "42P01", "relation \"public.$table\" does not exist")
        var result = rows.filter { row ->
            query.all { (name, value) ->
                when {
                    // Any filter other than eq. (neq., gt., in., is., ...) keeps every row, where
                    // PostgREST applies it. eq. compares the value's text, so eq.5 matches both
                    // the number 5 and the string "5".
                    name == "select" || name == "order" || name == "limit" -> true
                    value.startsWith("eq.") -> row[name]?.jsonPrimitive?.content == value.removePrefix("eq.")
                    else -> true
                }
            }
        }
        query["order"]?.let { order ->
            val column = order.substringBefore('.')
            // Only the text before the first dot names the column, so a list of columns or a
            // .nullsfirst/.nullslast suffix is not honoured. A row without the column sorts first
            // ascending and last with .desc, the reverse of PostgreSQL's default of nulls last
            // ascending.
            val sorted = result.sortedWith(compareBy { it[column]?.jsonPrimitive?.let { p -> p.longOrNull ?: p.content } as Comparable<Any>? })
            result = if (order.endsWith(".desc")) sorted.reversed() else sorted
        }
        query["limit"]?.toIntOrNull()?.let { result = result.take(it) }
        // Only plain column names are kept. An alias (name:column), a cast or an embedded resource
        // (table(...)) matches no key and is silently left out, where PostgREST would rename, cast
        // or embed.
        val columns = query["select"]?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() && it != "*" }.orEmpty()
        if (columns.isNotEmpty()) result = result.map { row -> JsonObject(row.filterKeys { it in columns }) }
        return LocalHttpServer.json(JsonArray(result))
    }

    private fun rpc(function: String, request: HttpRequest): NanoHTTPD.Response {
        val params = request.body.takeIf { it.isNotBlank() }?.let { Json.parseToJsonElement(it) as? JsonObject } ?: JsonObject(emptyMap())
        if (function.startsWith("watch_party_")) {
            party.call(function, params, auth.userOf(request.bearer)?.id)?.let { return it }
            return missingFunction(function)
        }
        tvLogins.call(function, params, request)?.let { return it }
        val user = auth.userOf(request.bearer) ?: return failure(Status.UNAUTHORIZED, "PGRST301", "Not signed in")
        val profile = params["p_profile_id"]?.jsonPrimitive?.intOrNull
        REPLACED_DOCUMENTS[function.removePrefix("sync_push_").removePrefix("sync_pull_")]?.let { param ->
            val name = "${function.substringAfter("sync_").substringAfter('_')}:${profile ?: "account"}"
            return when {
                function.startsWith("sync_push_") -> {
                    val value = params[param] ?: return missingFunction(function)
                    documents[user.id to name] = value
                    LocalHttpServer.json(JsonNull)
                }
                function.startsWith("sync_pull_") -> LocalHttpServer.json(documents[user.id to name] ?: JsonNull)
                else -> missingFunction(function)
            }
        }
        return when (function) {
            "sync_push_watched_items" -> mergeKeyed(user.id, "watched_items:$profile", params, "p_items", "watched_at")
            "sync_pull_watched_items" -> LocalHttpServer.json(keyed(user.id, "watched_items:$profile"))
            "sync_push_watch_progress" -> mergeKeyed(user.id, "watch_progress:$profile", params, "p_entries", "last_watched")
            "sync_pull_watch_progress" -> LocalHttpServer.json(keyed(user.id, "watch_progress:$profile"))
            "get_profile_lock_states" -> LocalHttpServer.json(lockStates(user.id))
            "register_device_session" -> {
                val clientId = params.string("p_client_id") ?: return missingFunction(function)
                val row = buildJsonObject {
                    put("client_id", clientId)
                    put("device_name", params.string("p_device_name"))
                    put("platform", params.string("p_platform"))
                    put("last_seen_at", Instant.now().toString())
                }
                devices[user.id to clientId] = row
                LocalHttpServer.json(row)
            }
            "get_member_access" -> LocalHttpServer.json(
                membership(user.id)?.let { row ->
                    buildJsonObject {
                        put("tier", row["tier"] ?: JsonNull)
                        put("entitlements", row["entitlements"] ?: JsonArray(emptyList()))
                    }
                } ?: JsonNull,
            )
            "get_membership_overview" -> LocalHttpServer.json(
                membership(user.id)?.let { row ->
                    JsonObject(row.filterKeys { it in setOf("tier", "member_since", "renews_at") })
                } ?: JsonNull,
            )
            else -> missingFunction(function)
        }
    }

    /** The stored items of a keyed document ("contentId" or "contentId:season:episode"). */
    private fun keyed(userId: String, name: String): JsonArray =
        JsonArray((documents[userId to name] as? JsonObject)?.values?.toList().orEmpty())

    /** Drops `p_deleted_keys`, then stores each item unless the stored one is newer by [stamp]. */
    private fun mergeKeyed(userId: String, name: String, params: JsonObject, itemsParam: String, stamp: String): NanoHTTPD.Response {
        val items = params[itemsParam] as? JsonArray ?: return missingFunction(name)
        synchronized(documents) {
            val stored = (documents[userId to name] as? JsonObject).orEmpty().toMutableMap()
            (params["p_deleted_keys"] as? JsonArray)?.forEach { stored.remove(it.jsonPrimitive.content) }
            items.map { it.jsonObject }.forEach { item ->
                val key = watchKey(item)
                val existing = stored[key]?.jsonObject?.get(stamp)?.jsonPrimitive?.longOrNull
                if (existing == null || existing <= (item[stamp]?.jsonPrimitive?.longOrNull ?: 0L)) stored[key] = item
            }
            documents[userId to name] = JsonObject(stored)
        }
        return LocalHttpServer.json(JsonNull)
    }

    private fun watchKey(item: JsonObject): String {
        val id = item.string("content_id").orEmpty()
        val season = item["season"]?.jsonPrimitive?.intOrNull
        val episode = item["episode"]?.jsonPrimitive?.intOrNull
        return if (season == null && episode == null) id else "$id:${season ?: 0}:${episode ?: 0}"
    }

    /** The seeded locks of the account, and every profile it pushed since as unlocked. */
    private fun lockStates(userId: String): JsonArray {
        val locked = rows("profile_locks", userId).associate {
            it["profile_id"]!!.jsonPrimitive.intOrNull to (it["locked"]?.jsonPrimitive?.booleanOrNull ?: false)
        }
        val pushed = (documents[userId to "profiles:account"] as? JsonArray).orEmpty()
            .mapNotNull { it.jsonObject["profile_id"]?.jsonPrimitive?.intOrNull }
        return JsonArray((locked.keys.filterNotNull() + pushed).distinct().map { id ->
            buildJsonObject {
                put("profile_id", id)
                put("locked", locked[id] ?: false)
            }
        })
    }

    private fun membership(userId: String): JsonObject? = rows("memberships", userId).firstOrNull()

    private fun rows(table: String, userId: String) = tables[table].orEmpty().filter { it.string("user_id") == userId }

    private fun missingFunction(function: String) =
        failure(Status.NOT_FOUND, "PGRST202", "Could not find the function public.$function with the given parameters")

    private fun failure(status: NanoHTTPD.Response.IStatus, code: String, message: String) =
        LocalHttpServer.json(
            buildJsonObject {
                put("code", code)
                put("message", message)
                put("details", JsonNull)
                put("hint", JsonNull)
            },
            status,
        )

    private companion object {
        /** Documents a push replaces whole, by the name after sync_push_/sync_pull_, with the push's parameter. */
        val REPLACED_DOCUMENTS = mapOf(
            "addons" to "p_addon_urls",
            "collections" to "p_collections",
            "plugins" to "p_repositories",
            "profile_settings" to "p_settings",
            "home_catalog_settings" to "p_settings",
            "provider_credentials" to "p_credentials",
            "library" to "p_items",
            "profiles" to "p_profiles",
            "media_servers" to "p_servers",
        )
    }
}
