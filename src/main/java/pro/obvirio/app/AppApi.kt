/*
 * Wraps the app's JSON HTTP API in blocking calls that return parsed data classes or throw
 * ApiException. Every public method goes through call, which returns the status code and body
 * text. Non-success statuses go to mapError, which turns them into an Err value. Malformed or
 * incomplete success bodies become Err.SERVER, so callers only ever see ApiException with one Err.
 * Login uses either the email code pair (requestCode then verifyCode) or the Telegram pair
 * (tgStart then repeated tgPoll); the resulting session token is passed to me, appLink, payments,
 * revokeLinks and payCreate.
 */
package pro.obvirio.app

import java.io.IOException
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL

import org.json.JSONException
import org.json.JSONObject

/** Клиент JSON API приложения на java.net.HttpURLConnection. */
object AppApi {
    /**
     * Every request path is appended directly to this prefix, so paths must start with a slash.
     * The system property obvirio.api.base points it at another server, such as a local stand-in.
     */
    val BASE: String get() = System.getProperty("obvirio.api.base", "https://service.example")

    /**
     * The message is the enum constant's name, so callers branch on err rather than on the message
     * text.
     */
    class ApiException(val err: Err) : Exception(err.name)
    /**
     * UNAUTHORIZED, FORBIDDEN, EXPIRED and TOO_MANY come only from fixed status codes in mapError;
     * the first four values come from 400 error strings; NETWORK and TIMEOUT come from call.
     */
    enum class Err { BAD_EMAIL, DISPOSABLE_EMAIL, TOO_MANY, INVALID_CODE, BAD_REQUEST,
        UNAUTHORIZED, NETWORK, TIMEOUT, SERVER, EXPIRED, FORBIDDEN }

    /** coins — крипто-варианты тарифа ([{asset,symbol,network}]). label/usd/coins — из /api/me. */
    data class Plan(val key: String, val days: Int, val price: Int, val label: String?, val usd: Double = 0.0, val coins: List<Coin> = emptyList())
    /**
     * Built only when asset is non-blank after trimming; symbol and network may be empty strings.
     */
    data class Coin(val asset: String, val symbol: String, val network: String)
    /** supportUrl — из /api/me ("support_url"). */
    data class Me(val mainLink: String, val email: String, val daysLeft: Int?,
                  val v2boxLink: String = "", val onexrayLink: String = "",
                  val telegramId: Long? = null, val username: String = "",
                  val hasSubscription: Boolean = false, val unlimited: Boolean = false,
                  val expiresAtMs: Long = 0, val plans: List<Plan> = emptyList(),
                  val supportUrl: String = "")
    data class TgStart(val id: String, val botUrl: String)

    /**
     * Runs one request synchronously and returns the status and the whole body. Transport failures
     * become NETWORK or TIMEOUT, while HTTP error statuses are returned rather than thrown.
     */
    private fun call(method: String, path: String, body: JSONObject?, token: String?): Pair<Int, String> {
        val conn = try {
            val c = URL(BASE + path).openConnection() as HttpURLConnection
            c.requestMethod = method
            // Connect and read timeouts are in milliseconds; either one running out surfaces as
            // SocketTimeoutException.
            c.connectTimeout = 15_000
            c.readTimeout = 20_000
            c.setRequestProperty("Accept", "application/json")
            c.setRequestProperty("User-Agent", "obvirio-android/${BuildConfig.VERSION_NAME}")
            if (token != null) c.setRequestProperty("Authorization", "Bearer $token")
            if (body != null) {
                c.doOutput = true
                c.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            }
            c
        } catch (e: IOException) {
            throw ApiException(Err.NETWORK)
        }
        return try {
            // The body is written before responseCode is read, because reading the code sends the
            // request.
            if (body != null) conn.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
            val code = conn.responseCode
            // Outside 2xx the body comes from errorStream, which can be null; the body is then "".
            val stream = if (code in 200..299) conn.inputStream else conn.errorStream
            val text = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() } ?: ""
            code to text
        } catch (e: SocketTimeoutException) {
            throw ApiException(Err.TIMEOUT)
        } catch (e: IOException) {
            throw ApiException(Err.NETWORK)
        } finally {
            conn.disconnect()
        }
    }

    /**
     * A body that is not a JSON object counts as not ok instead of throwing.
     */
    private fun okFlag(body: String): Boolean = try { JSONObject(body).optBoolean("ok") } catch (e: JSONException) { false }
    /**
     * Gives "" for both a missing key and a JSON null, and trims whitespace otherwise.
     */
    private fun str(o: JSONObject, k: String): String = if (o.isNull(k)) "" else o.optString(k).trim()

    /** Отправить код на email. Успех — HTTP 200 и ok. */
    fun requestCode(email: String, lang: String) {
        val (code, body) = call("POST", "/api/app/login/request-code",
            JSONObject().put("email", email).put("lang", lang), null)
        if (code != 200 || !okFlag(body)) throw mapError(code, body)
    }

    /** Обменять код на session-токен. */
    fun verifyCode(email: String, code: String): String {
        val (status, body) = call("POST", "/api/app/login/verify-code",
            JSONObject().put("email", email).put("code", code), null)
        if (status != 200) throw mapError(status, body)
        return try {
            val s = JSONObject(body).optString("session")
            // An empty or missing session is treated as a server fault even when the status is
            // 200.
            if (s.isNullOrBlank()) throw ApiException(Err.SERVER) else s
        } catch (e: JSONException) { throw ApiException(Err.SERVER) }
    }

    /** Вход через Telegram: создать ожидание → открыть ссылку в боте. */
    fun tgStart(): TgStart {
        val (code, body) = call("POST", "/api/app/login/tg-start", null, null)
        if (code != 200) throw mapError(code, body)
        return try {
            val j = JSONObject(body)
            val id = j.optString("id"); val bot = j.optString("bot_url")
            // The ApiException thrown here is not a JSONException, so it passes through the catch
            // below unchanged.
            if (!j.optBoolean("ok") || id.isNullOrBlank() || !bot.startsWith("https://")) throw ApiException(Err.SERVER)
            TgStart(id, bot)
        } catch (e: JSONException) { throw ApiException(Err.SERVER) }
    }

    /** Поллинг после открытия бота: pending → null (спросим снова), done → session. */
    fun tgPoll(id: String): String? {
        // Returns null while the status is pending, so the caller keeps calling with the same id.
        // Any status other than pending or done throws SERVER.
        val (code, body) = call("POST", "/api/app/login/tg-poll", JSONObject().put("id", id), null)
        if (code != 200) throw mapError(code, body)
        return try {
            val j = JSONObject(body)
            if (!j.optBoolean("ok")) throw ApiException(Err.SERVER)
            when (j.optString("status")) {
                "pending" -> null
                "done" -> { val s = j.optString("session"); if (s.isNullOrBlank()) throw ApiException(Err.SERVER) else s }
                else -> throw ApiException(Err.SERVER)
            }
        } catch (e: JSONException) { throw ApiException(Err.SERVER) }
    }

    /** ISO8601 "…Z"/"…+00:00" (HH:mm:ss в UTC) → epoch-ms; 0 при ошибке. */
    internal fun parseIsoMs(v: String): Long {
        // Only the first 19 characters are parsed as UTC, so fractional seconds and any offset are
        // dropped. Input shorter than that gives 0.
        if (v.length < 19) return 0
        return try {
            val fmt = java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.US)
            fmt.timeZone = java.util.TimeZone.getTimeZone("UTC")
            fmt.parse(v.substring(0, 19))?.time ?: 0
        } catch (e: java.text.ParseException) { 0 }
    }

    /**
     * Parses leniently: non-object plan entries and plans with a blank key are skipped, and a
     * blank or null label becomes null. hasSubscription is true whenever a subscription object
     * exists, even if it has no days_left.
     */
    internal fun parseMe(body: String): Me = try {
        val j = JSONObject(body)
        val links = j.optJSONObject("links")
        val subObj = j.optJSONObject("subscription")
        val daysLeft = subObj?.takeIf { !it.isNull("days_left") }?.optInt("days_left")
        val plansArr = j.optJSONArray("plans")
        val plans = ArrayList<Plan>()
        if (plansArr != null) for (i in 0 until plansArr.length()) {
            val p = plansArr.optJSONObject(i) ?: continue
            val key = p.optString("key"); if (key.isBlank()) continue
            val coins = ArrayList<Coin>()
            // Coins whose trimmed asset is empty are dropped; the remaining ones keep their order.
            p.optJSONArray("coins")?.let { cs -> for (k in 0 until cs.length()) { val o = cs.optJSONObject(k) ?: continue; val a = str(o, "asset"); if (a.isNotEmpty()) coins.add(Coin(a, str(o, "symbol"), str(o, "network"))) } }
            plans.add(Plan(key, p.optInt("days"), p.optInt("price"), if (p.isNull("label")) null
                else p.optString("label").takeIf { it.isNotBlank() }, p.optDouble("usd", 0.0), coins))
        }
        // Missing links give empty strings, and telegramId is null when the key is absent or null.
        Me(
            mainLink = links?.let { str(it, "main") } ?: "",
            email = str(j, "email"),
            daysLeft = daysLeft,
            v2boxLink = links?.let { str(it, "v2box") } ?: "",
            onexrayLink = links?.let { str(it, "onexray") } ?: "",
            telegramId = if (j.isNull("telegram_id")) null else j.optLong("telegram_id"),
            username = str(j, "username"),
            hasSubscription = subObj != null,
            unlimited = subObj?.optBoolean("unlimited") ?: false,
            expiresAtMs = subObj?.let { parseIsoMs(str(it, "expires_at")) } ?: 0,
            plans = plans,
            supportUrl = str(j, "support_url"),
        )
    } catch (e: JSONException) { throw ApiException(Err.SERVER) }

    /** Данные юзера. */
    fun me(session: String): Me {
        // The session is sent as a Bearer token; 401 maps to UNAUTHORIZED.
        val (code, body) = call("GET", "/api/me", null, session)
        if (code != 200) throw mapError(code, body)
        return parseMe(body)
    }

    /** Ссылка для приложения; принимается только https. */
    fun appLink(session: String): String {
        val (code, body) = call("GET", "/api/app/link", null, session)
        if (code != 200) throw mapError(code, body)
        // An unparsable body becomes "", which fails the https check below and throws SERVER.
        val url = try { JSONObject(body).optString("link") } catch (e: JSONException) { "" }
        if (!url.startsWith("https://")) throw ApiException(Err.SERVER)
        return url
    }

    /** История платежей. */
    data class Payment(val date: String, val plan: String, val days: Int, val amount: Double, val currency: String, val status: String, val url: String)
    /**
     * Unlike parseMe this is strict: a missing payments array or a non-object element raises
     * JSONException, and the whole list fails as SERVER.
     */
    fun payments(session: String): List<Payment> {
        val (code, body) = call("GET", "/api/payments", null, session)
        if (code != 200) throw mapError(code, body)
        return try {
            val arr = JSONObject(body).getJSONArray("payments")
            (0 until arr.length()).map { val o = arr.getJSONObject(it)
                Payment(str(o, "date"), str(o, "plan"), o.optInt("days"), o.optDouble("amount", 0.0),
                    str(o, "currency"), str(o, "status"), str(o, "url")) }
        } catch (e: JSONException) { throw ApiException(Err.SERVER) }
    }

    /** Отозвать ссылки. 200+ok — успех. */
    fun revokeLinks(session: String) {
        val (code, body) = call("POST", "/api/links/revoke", null, session)
        // Succeeds only on status 200 with ok true; a 200 without ok goes through mapError and
        // becomes SERVER.
        if (code != 200 || !okFlag(body)) throw mapError(code, body)
    }

    /** Создать счёт на оплату (UnitPay или крипта). Возвращает URL счёта. */
    fun payCreate(session: String, planKey: String, asset: String? = null, lang: String = "ru"): String {
        // Without an asset the body is {plan, provider:"unitpay"} and lang is not sent; with asset
        // "x" it becomes {plan, provider:"crypto", asset:"x", lang}.
        val body = JSONObject().put("plan", planKey).put("provider", if (asset == null) "unitpay" else "crypto")
        if (asset != null) body.put("asset", asset).put("lang", lang)
        val (code, resp) = call("POST", "/api/pay", body, session)
        if (code != 200) throw mapError(code, resp)
        val url = try { JSONObject(resp).optString("url") } catch (e: JSONException) { "" }
        if (!url.startsWith("https://")) throw ApiException(Err.SERVER)
        return url
    }

    /**
     * The status code decides first, and the body's error string is read only for 400. For
     * example, 400 with {"error":"bad_email"} gives BAD_EMAIL, 400 with a non-JSON body gives
     * BAD_REQUEST, and 404 or 500 gives SERVER.
     */
    internal fun mapError(code: Int, body: String): ApiException {
        val e = try { JSONObject(body).optString("error") } catch (ex: JSONException) { "" }
        val err = when (code) {
            401 -> Err.UNAUTHORIZED
            403 -> Err.FORBIDDEN
            410 -> Err.EXPIRED
            429 -> Err.TOO_MANY
            400 -> when (e) {
                "bad_email" -> Err.BAD_EMAIL
                "disposable_email" -> Err.DISPOSABLE_EMAIL
                "invalid_code" -> Err.INVALID_CODE
                else -> Err.BAD_REQUEST
            }
            else -> Err.SERVER
        }
        return ApiException(err)
    }
}
