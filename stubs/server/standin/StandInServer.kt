/*
 * STAND-IN for the app's backend and subscription server, which cannot be had here. It serves
 * HTTPS on 127.0.0.1 with a self-signed certificate made when it starts (a small HTTP/1.1 loop,
 * lenient about header names), and keeps its state in memory:
 * - sign-in stand-in: login by e-mail code (the code is printed, not mailed) and Telegram login,
 *   where the bot's confirmation is the console command "tg <id> <telegram id> [username]";
 * - /api/me, /api/app/link, /api/links/revoke (a new link; the old one stops working);
 * - billing stand-in: /api/pay records invoices that stay unpaid; only test code marks one paid
 *   (markPaid), which gives the account its subscription; /api/payments lists them;
 * - the subscription profile (sing-box JSON with its headers) and /api/app/version.
 * Run alone: main() prints the base address and reads console commands.
 */
package standin

import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.nio.file.Files
import java.security.KeyStore
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import org.json.JSONArray
import org.json.JSONObject

/**
 * Each accepted connection runs on one of four daemon threads. On that thread, Exchange reads a
 * single request, handle picks an answer by method and path, and send writes it with Connection:
 * close, so every request needs its own connection. Accounts, sessions, codes and Telegram logins
 * are shared state guarded by one lock, which handle holds while routing and which lastCode,
 * confirmTelegram and markPaid also take. A session is a Bearer token mapped to its account, while
 * /sub/ requests go to profile, which sends its own answer and headers. trustOnThisJvm installs
 * the generated certificate as the sole trust anchor of this JVM's default HTTPS socket factory.
 */
class StandInServer {
    class Account(var email: String?, var telegramId: Long?, var username: String = "") {
        var subToken: String? = null
        var expiresAt = 0L
        val invoices = CopyOnWriteArrayList<Invoice>()
    }

    class Invoice(val id: String, val plan: Plan, val currency: String, val amount: Double, val created: Long) {
        @Volatile var status = "waiting"
    }

    data class Plan(val key: String, val days: Int, val price: Int, val usd: Double, val label: String?)
    data class Server(val tag: String, val type: String, val host: String, val port: Int)

    private class Code(val value: String, val expires: Long)
    private class TgLogin(val created: Long) {
        @Volatile var session: String? = null
    }

    private val plans = listOf(
        Plan("30d", 30, 199, 2.5, null),
        Plan("360d", 360, 1490, 18.0, null),
        Plan("360d_10dev", 360, 2990, 35.0, null),
    )
    private val coins = listOf(Triple("usdt_trc20", "USDT", "TRC20"), Triple("btc", "BTC", "Bitcoin"), Triple("ton", "TON", "TON"))
    private val disposable = setOf("mailinator.com", "10minutemail.com", "tempmail.com")
    private val emailRe = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")

    /** The servers every subscription profile lists; changing it changes the next profile. */
    val servers = CopyOnWriteArrayList(listOf(
        Server("NL Amsterdam", "vless", "nl1.obvirio.example", 443),
        Server("DE Frankfurt", "vless", "de1.obvirio.example", 443),
        Server("FI Helsinki (hy2)", "hysteria2", "fi1.obvirio.example", 8443),
    ))
    @Volatile var appVersion = "0.5.9"

    private val accounts = CopyOnWriteArrayList<Account>()
    private val sessions = HashMap<String, Account>()
    private val codes = HashMap<String, Code>()
    private val codeRequests = HashMap<String, MutableList<Long>>()
    private val tgLogins = HashMap<String, TgLogin>()
    private val random = SecureRandom()
    private val lock = Any()

    /** One HTTP request and its answer; header names are read leniently (the app sends an empty one). */
    private class Exchange(socket: Socket) {
        private val input = socket.getInputStream().buffered()
        private val output = socket.getOutputStream()
        val method: String
        val path: String
        val headers = HashMap<String, String>()
        val body: String
        val responseHeaders = ArrayList<Pair<String, String>>()

        init {
            val request = line().split(' ')
            method = request[0]
            path = request.getOrElse(1) { "/" }.substringBefore('?')
            while (true) {
                val h = line().ifEmpty { null } ?: break
                headers[h.substringBefore(':').trim().lowercase()] = h.substringAfter(':', "").trim()
            }
            val n = headers["content-length"]?.toIntOrNull() ?: 0
            body = String(ByteArray(n).also { var off = 0; while (off < n) off += input.read(it, off, n - off).also { r -> check(r > 0) } })
        }

        private fun line(): String {
            val b = StringBuilder()
            while (true) {
                val c = input.read()
                if (c < 0 || c == '\n'.code) return b.toString().trimEnd('\r')
                b.append(c.toChar())
            }
        }

        fun send(code: Int, text: String) {
            val bytes = text.toByteArray()
            val head = StringBuilder("HTTP/1.1 $code X\r\nContent-Type: application/json; charset=utf-8\r\n")
            responseHeaders.forEach { (k, v) -> head.append("$k: $v\r\n") }
            head.append("Content-Length: ${bytes.size}\r\nConnection: close\r\n\r\n")
            output.write(head.toString().toByteArray())
            output.write(bytes)
            output.flush()
        }
    }

    private val keyStore: KeyStore
    private val socket: ServerSocket
    val base: String

    init {
        keyStore = makeCertificate()
        val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
        kmf.init(keyStore, PASS.toCharArray())
        val ctx = SSLContext.getInstance("TLS")
        ctx.init(kmf.keyManagers, null, null)
        socket = ctx.serverSocketFactory.createServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))
        val pool = Executors.newFixedThreadPool(4) { r -> Thread(r, "stand-in").apply { isDaemon = true } }
        Thread({
            while (!socket.isClosed) {
                val c = runCatching { socket.accept() }.getOrNull() ?: continue
                pool.execute { c.use { runCatching { handle(Exchange(it)) } } }
            }
        }, "stand-in accept").apply { isDaemon = true }.start()
        base = "https://127.0.0.1:${socket.localPort}"
    }

    /** Self-signed certificate for 127.0.0.1, made by the JDK's keytool in a fresh folder. */
    private fun makeCertificate(): KeyStore {
        val file = File(Files.createTempDirectory("standin").toFile(), "standin.p12")
        val keytool = File(System.getProperty("java.home"), "bin/keytool").path
        val p = ProcessBuilder(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048",
            "-validity", "30", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-keystore", file.path,
            "-storetype", "PKCS12", "-storepass", PASS, "-keypass", PASS).redirectErrorStream(true).start()
        val out = p.inputStream.bufferedReader().readText()
        check(p.waitFor() == 0) { "keytool failed: $out" }
        return KeyStore.getInstance("PKCS12").apply { file.inputStream().use { load(it, PASS.toCharArray()) } }
    }

    /** The phone's part: trust this server's certificate for HTTPS in this JVM, as a user CA. */
    fun trustOnThisJvm() {
        val tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        tmf.init(KeyStore.getInstance("PKCS12").apply {
            load(null, null)
            setCertificateEntry("standin", keyStore.getCertificate("standin"))
        })
        val ctx = SSLContext.getInstance("TLS")
        ctx.init(null, tmf.trustManagers, null)
        HttpsURLConnection.setDefaultSSLSocketFactory(ctx.socketFactory)
    }

    fun stop() = socket.close()

    /** The newest login code sent to this address (it is printed, not mailed). */
    fun lastCode(email: String): String? = synchronized(lock) { codes[email]?.value }

    /** The bot's confirmation of a Telegram login; false when the login is unknown or expired. */
    fun confirmTelegram(id: String, telegramId: Long, username: String = ""): Boolean = synchronized(lock) {
        val login = tgLogins[id]?.takeIf { now() - it.created < TG_TTL } ?: return false
        val acc = accounts.firstOrNull { it.telegramId == telegramId }
            ?: Account(null, telegramId, username).also { accounts += it }
        login.session = newSession(acc)
        true
    }

    /** Billing: marks an invoice paid and extends its account's subscription. Test code only. */
    fun markPaid(invoiceUrl: String) = synchronized(lock) {
        val id = invoiceUrl.substringAfterLast('/')
        val acc = accounts.first { a -> a.invoices.any { it.id == id } }
        val inv = acc.invoices.first { it.id == id }
        if (inv.status == "paid") return@synchronized
        inv.status = "paid"
        acc.expiresAt = maxOf(now(), acc.expiresAt) + inv.plan.days * DAY
        if (acc.subToken == null) acc.subToken = token()
    }

    private fun now() = System.currentTimeMillis()
    private fun token() = UUID.randomUUID().toString().replace("-", "")
    private fun newSession(acc: Account) = token().also { sessions[it] = acc }
    private fun links(acc: Account) = "$base/sub/${acc.subToken}"
    private fun subscribed(acc: Account) = acc.invoices.any { it.status == "paid" }

    private fun handle(ex: Exchange) {
        val path = ex.path
        val json = runCatching { JSONObject(ex.body) }.getOrElse { JSONObject() }
        val auth = ex.headers["authorization"]?.removePrefix("Bearer ")
        val (code, answer) = synchronized(lock) {
            val acc = auth?.let { sessions[it] }
            when {
                path.startsWith("/sub/") -> return profile(ex, path.removePrefix("/sub/"))
                ex.method == "GET" && path == "/api/app/version" ->
                    200 to JSONObject().put("version", appVersion).put("url", "$base/download/obvirio-$appVersion.apk")
                ex.method != "POST" && ex.method != "GET" -> 405 to err("method")
                path == "/api/app/login/request-code" -> requestCode(json.optString("email").trim())
                path == "/api/app/login/verify-code" -> verifyCode(json.optString("email").trim(), json.optString("code"))
                path == "/api/app/login/tg-start" -> tgStart()
                path == "/api/app/login/tg-poll" -> tgPoll(json.optString("id"))
                !path.startsWith("/api/") -> 404 to err("not_found")
                acc == null -> 401 to err("unauthorized")
                path == "/api/me" -> 200 to me(acc)
                path == "/api/app/link" ->
                    if (acc.subToken == null) 404 to err("no_subscription") else 200 to JSONObject().put("link", links(acc))
                path == "/api/links/revoke" -> {
                    if (acc.subToken != null) acc.subToken = token()
                    200 to JSONObject().put("ok", true)
                }
                path == "/api/payments" -> 200 to JSONObject().put("payments", JSONArray(acc.invoices.reversed().map {
                    JSONObject().put("date", stamp(it.created, "yyyy-MM-dd HH:mm")).put("plan", it.plan.key)
                        .put("days", it.plan.days).put("amount", it.amount).put("currency", it.currency)
                        .put("status", it.status).put("url", "$base/invoice/${it.id}")
                }))
                path == "/api/pay" -> pay(acc, json)
                else -> 404 to err("not_found")
            }
        }
        ex.send(code, answer.toString())
    }

    private fun err(e: String) = JSONObject().put("ok", false).put("error", e)

    private fun requestCode(email: String): Pair<Int, JSONObject> {
        if (!emailRe.matches(email)) return 400 to err("bad_email")
        if (email.substringAfter('@').lowercase() in disposable) return 400 to err("disposable_email")
        val times = codeRequests.getOrPut(email) { mutableListOf() }
        times.removeAll { now() - it > 10 * MINUTE }
        if (times.size >= 3) return 429 to err("too_many")
        times += now()
        val code = (100000 + random.nextInt(900000)).toString()
        codes[email] = Code(code, now() + 10 * MINUTE)
        println("[stand-in] login code for $email: $code")
        return 200 to JSONObject().put("ok", true)
    }

    private fun verifyCode(email: String, code: String): Pair<Int, JSONObject> {
        val c = codes[email]
        if (c == null || c.expires < now() || c.value != code) return 400 to err("invalid_code")
        codes.remove(email)
        val acc = accounts.firstOrNull { it.email == email } ?: Account(email, null).also { accounts += it }
        return 200 to JSONObject().put("ok", true).put("session", newSession(acc))
    }

    private fun tgStart(): Pair<Int, JSONObject> {
        val id = token().take(12)
        tgLogins[id] = TgLogin(now())
        println("[stand-in] telegram login $id waits for: tg $id <telegram id> [username]")
        return 200 to JSONObject().put("ok", true).put("id", id).put("bot_url", "$base/bot?start=$id")
    }

    private fun tgPoll(id: String): Pair<Int, JSONObject> {
        val login = tgLogins[id]
        if (login == null || now() - login.created >= TG_TTL) {
            tgLogins.remove(id)
            return 410 to err("expired")
        }
        val s = login.session ?: return 200 to JSONObject().put("ok", true).put("status", "pending")
        tgLogins.remove(id)
        return 200 to JSONObject().put("ok", true).put("status", "done").put("session", s)
    }

    private fun me(acc: Account): JSONObject {
        val j = JSONObject().put("email", acc.email ?: "").put("telegram_id", acc.telegramId ?: JSONObject.NULL)
            .put("username", acc.username).put("support_url", "$base/support")
            .put("plans", JSONArray(plans.map { p ->
                JSONObject().put("key", p.key).put("days", p.days).put("price", p.price).put("usd", p.usd)
                    .put("label", p.label ?: JSONObject.NULL)
                    .put("coins", JSONArray(coins.map { (a, s, n) -> JSONObject().put("asset", a).put("symbol", s).put("network", n) }))
            }))
        if (subscribed(acc)) {
            val left = ((acc.expiresAt - now() + DAY - 1) / DAY).coerceAtLeast(0)
            j.put("subscription", JSONObject().put("days_left", left).put("unlimited", false)
                .put("expires_at", stamp(acc.expiresAt, "yyyy-MM-dd'T'HH:mm:ss") + "Z"))
            j.put("links", JSONObject().put("main", links(acc)).put("v2box", links(acc) + "?client=v2box")
                .put("onexray", links(acc) + "?client=onexray"))
        }
        return j
    }

    private fun pay(acc: Account, json: JSONObject): Pair<Int, JSONObject> {
        val plan = plans.firstOrNull { it.key == json.optString("plan") } ?: return 400 to err("bad_plan")
        val inv = when (json.optString("provider")) {
            "unitpay" -> Invoice(token().take(10), plan, "RUB", plan.price.toDouble(), now())
            "crypto" -> {
                if (coins.none { it.first == json.optString("asset") }) return 400 to err("bad_asset")
                Invoice(token().take(10), plan, "USD", plan.usd, now())
            }
            else -> return 400 to err("bad_provider")
        }
        acc.invoices += inv
        return 200 to JSONObject().put("ok", true).put("url", "$base/invoice/${inv.id}")
    }

    private fun profile(ex: Exchange, token: String) {
        val acc = synchronized(lock) { accounts.firstOrNull { it.subToken != null && it.subToken == token } }
        if (acc == null) return ex.send(404, "not found")
        if (acc.expiresAt < now()) return ex.send(403, "expired")
        val outbounds = JSONArray()
        servers.forEach { s ->
            val o = JSONObject().put("type", s.type).put("tag", s.tag).put("server", s.host).put("server_port", s.port)
            if (s.type == "vless") o.put("uuid", UUID.nameUUIDFromBytes(token.toByteArray()).toString())
                .put("tls", JSONObject().put("enabled", true).put("server_name", s.host))
            else o.put("password", token).put("tls", JSONObject().put("enabled", true).put("server_name", s.host))
            outbounds.put(o)
        }
        outbounds.put(JSONObject().put("type", "direct").put("tag", "direct"))
        ex.responseHeaders += "subscription-userinfo" to "upload=0; download=0; total=${200L shl 30}; expire=${acc.expiresAt / 1000}"
        ex.responseHeaders += "profile-title" to "base64:" + Base64.getEncoder().encodeToString("obvirio".toByteArray())
        ex.responseHeaders += "profile-update-interval" to "12"
        ex.responseHeaders += "support-url" to "$base/support"
        ex.send(200, JSONObject().put("outbounds", outbounds).toString())
    }

    private fun stamp(ms: Long, pattern: String) =
        SimpleDateFormat(pattern, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(ms))

    companion object {
        private const val PASS = "standin"
        private const val MINUTE = 60_000L
        private const val DAY = 86_400_000L
        private const val TG_TTL = 10 * MINUTE

        @JvmStatic
        fun main(args: Array<String>) {
            val s = StandInServer()
            println("stand-in server at ${s.base}; commands: tg <id> <telegram id> [username], release <version>, quit")
            generateSequence(::readLine).forEach { line ->
                val w = line.trim().split(Regex("\\s+"))
                when (w[0]) {
                    "tg" -> println(if (w.size >= 3 && s.confirmTelegram(w[1], w[2].toLong(), w.getOrElse(3) { "" })) "confirmed" else "unknown or expired")
                    "release" -> { s.appVersion = w.getOrElse(1) { s.appVersion }; println("latest version ${s.appVersion}") }
                    "quit" -> { s.stop(); return }
                    else -> println("?")
                }
            }
        }
    }
}
