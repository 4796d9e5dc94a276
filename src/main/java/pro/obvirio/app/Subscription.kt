/*
 * Downloads a sing-box JSON subscription over HTTPS and turns it into a Profile. fetch normalizes
 * the address, opens a connection (through the given Network when there is one), adds client and
 * device headers, checks the status code and passes the body and the still-open connection to
 * parse. parse keeps the supported outbounds and reads traffic, title, interval and support
 * details from the response headers. Failures in these steps are rethrown as
 * SubscriptionException, and the connection is disconnected in finally. hideProtocol is a separate
 * text helper.
 */
package pro.obvirio.app

import android.content.Context
import android.net.Network
import android.os.Build
import android.provider.Settings
import android.util.Base64
import java.io.IOException
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Грузит подписку HTTP-запросом и парсит sing-box JSON конфиг.
 * Берём только поддерживаемые outbound'ы (hysteria2, vless), остальные
 * отбрасываем.
 */
object Subscription {

    // Версия sing-box, которую клиент заявляет в User-Agent.
    private const val SB_VERSION = "1.12.12"

    /**
     * Outbound types that parse keeps; any other type is skipped without error.
     */
    private val SUPPORTED = setOf("hysteria2", "vless")

    /**
     * Blocking call. Any failure (bad address, non-200 status, network error or unusable body)
     * reaches the caller as SubscriptionException.
     */
    fun fetch(ctx: Context, rawUrl: String, network: Network? = null): Profile {
        val url = normalizeUrl(rawUrl)
        // With a Network the request is routed through it instead of the default route; an
        // IOException while opening is reported as a link error.
        val conn: HttpURLConnection = try {
            ((network?.openConnection(java.net.URL(url)) ?: java.net.URL(url).openConnection())
                as HttpURLConnection)
                .apply {
                // Timeouts are in milliseconds: 15 s to connect and 20 s for each read.
                connectTimeout = 15_000
                readTimeout = 20_000
                setRequestProperty("User-Agent", "SFA/$SB_VERSION (obvirio-android; sing-box $SB_VERSION)")
                setRequestProperty("Accept", "application/json")
                // HWID и метаданные устройства: HWID — первые 8 байт SHA-256 от ANDROID_ID.
                val hwid = Settings.Secure.getString(ctx.contentResolver, Settings.Secure.ANDROID_ID)
                    ?: "unknown"
                // The ANDROID_ID, or "unknown" when it is null, is hashed, and only the first 8 of
                // the 32 digest bytes go into x-hwid.
                val digest = java.security.MessageDigest.getInstance("SHA-256")
                    .digest(("" + hwid).toByteArray())
                setRequestProperty("x-hwid", digest.take(8).joinToString("") { "".format(it) })
                setRequestProperty("x-device-os", "Android")
                setRequestProperty("", Build.VERSION.RELEASE ?: "")
                setRequestProperty("x-device-model", Build.MODEL ?: "")
            }
        } catch (e: IOException) {
            throw SubscriptionException("Не удалось открыть ссылку: ${e.message}")
        }
        return try {
            // Reading responseCode sends the request, so network errors first appear here and are
            // mapped by the catch clauses below.
            val code = conn.responseCode
            if (code != 200) {
                val msg = when {
                    code == 404 -> ""
                    code == 401 || code == 403 ->
                        "Сервер отказал в доступе (код $code). Проверьте, что подписка активна и не превышен лимит устройств, затем обновите ссылку в боте."
                    code == 429 ->
                        "Слишком много запросов. Подождите минуту и повторите."
                    code in 500..599 ->
                        "Сервер подписок временно недоступен (код $code). Повторите через несколько минут."
                    else ->
                        "Неожиданный ответ сервера (код $code). Проверьте ссылку."
                }
                throw SubscriptionException(msg)
            }
            val body = conn.inputStream.bufferedReader().use { it.readText() }
            parse(body, conn)
        } catch (e: SubscriptionException) {
            // This message is already meant for the user, so it is passed on unchanged.
            throw e
        } catch (e: UnknownHostException) {
            throw SubscriptionException("Не удалось найти сервер. Проверьте интернет и адрес ссылки.")
        } catch (e: SocketTimeoutException) {
            throw SubscriptionException("Сервер не ответил вовремя. Проверьте интернет и повторите. Если VPN включён, отключите его и обновите подписку.")
        } catch (e: IOException) {
            throw SubscriptionException("Ошибка сети при загрузке подписки: ${e.message}. Проверьте интернет и повторите.")
        } finally {
            // Runs on success and on every error path.
            conn.disconnect()
        }
    }

    @Throws(SubscriptionException::class)
    private fun parse(body: String, conn: HttpURLConnection): Profile {
        // The body must be a JSON object; an array or invalid text is rejected.
        val root = try {
            JSONObject(body)
        } catch (e: JSONException) {
            throw SubscriptionException("")
        }

        // Берём только поддерживаемые outbound'ы, остальные отбрасываем.
        val outbounds = root.optJSONArray("outbounds") ?: JSONArray()
        val nodes = mutableListOf<Node>()
        for (i in 0 until outbounds.length()) {
            val ob = outbounds.getJSONObject(i)
            val type = ob.optString("type")
            if (type !in SUPPORTED) continue
            // tag is required, and getString throws if it is missing. A missing port becomes 0.
            // The whole outbound is kept as JSON text.
            nodes.add(Node(
                tag = ob.getString("tag"),
                type = type,
                server = ob.optString("server"),
                port = ob.optInt("server_port"),
                json = ob.toString(),
            ))
        }
        // This also covers a body with no outbounds key, which is read as an empty array.
        if (nodes.isEmpty()) {
            throw SubscriptionException("")
        }

        // Трафик и срок действия из заголовка subscription-userinfo.
        val subInfo = conn.getHeaderField("subscription-userinfo")
        // Fields stay 0 when the header or a value is missing. Example: "upload=100; download=250;
        // total=1000" sets u=100, d=250, t=1000 and leaves e=0; parts such as "foo" or "total=abc"
        // are skipped.
        var u = 0L; var d = 0L; var t = 0L; var e = 0L
        subInfo?.split(';')?.forEach { part ->
            val kv = part.trim().split('=', limit = 2)
            if (kv.size == 2) kv[1].trim().toLongOrNull()?.let {
                when (kv[0].trim()) { "upload" -> u = it; "download" -> d = it; "total" -> t = it; "expire" -> e = it }
            }
        }
        // Null when the header is absent or its base64 cannot be decoded.
        val title = conn.getHeaderField("profile-title")?.let { decodeTitle(it) }
        // A missing or non-numeric interval falls back to 12.
        val hours = conn.getHeaderField("profile-update-interval")?.trim()?.toIntOrNull() ?: 12
        val support = conn.getHeaderField("support-url")
        return Profile(title, nodes, u, d, t, e, hours, support)
    }

    /**
     * profile-title может прийти как base64 c префиксом "base64:" —
     * декодируем в читаемое название.
     */
    private fun decodeTitle(header: String): String? {
        val v = header.trim()
        // A value without the prefix is returned trimmed, as it is.
        return if (v.startsWith("base64:")) {
            runCatching {
                // Invalid base64 makes Base64.decode throw; runCatching turns this into null.
                // Bytes are decoded with the platform default charset.
                String(Base64.decode(v.removePrefix("base64:"), Base64.DEFAULT))
            }.getOrNull()
        } else v
    }

    /** Принимает и голый домен, и ссылку со схемой. */
    fun normalizeUrl(raw: String): String {
        val url = raw.trim()
        if (url.isEmpty()) throw SubscriptionException("")
        val full = if (url.startsWith("http://") || url.startsWith("https://")) url
                   else "https://$url"
        val parsed = runCatching { java.net.URL(full) }.getOrNull()
            ?: throw SubscriptionException("")
        // The host must contain a dot, so a single-label host such as "localhost" is rejected.
        if (parsed.host.isNullOrBlank() || !parsed.host.contains('.'))
            throw SubscriptionException("")
        // Разрешаем только https.
        if (parsed.protocol != "https") throw SubscriptionException("")
        return full
    }
}

/**
 * Matches optional leading whitespace followed by "(hysteria)", "(hysteria2)" or "(hy2)", in any
 * letter case.
 */
private val PROTOCOL_IN_BRACKETS = Regex("""\s*\((hysteria2?|hy2)\)""", RegexOption.IGNORE_CASE)

private val PROTOCOL_WORD = Regex("""hysteria2?|hy2""", RegexOption.IGNORE_CASE)

/**
 * Bracketed forms are removed first, then the remaining protocol words become "udp". Example:
 * "Node (hy2)" gives "Node", and "Hysteria2 fast" gives "udp fast".
 */
fun hideProtocol(text: String): String =
    text.replace(PROTOCOL_IN_BRACKETS, "").replace(PROTOCOL_WORD, "udp")
