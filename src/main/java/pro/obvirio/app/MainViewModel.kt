/*
 * Holds the screen state for a subscription-based client as Compose snapshot state and drives it
 * from coroutines in viewModelScope, running network calls on Dispatchers.IO and writing results
 * back on the main context. With a saved session, syncAccount loads the account and then a
 * subscription link, which fetchAndApply fetches, persists through Store and publishes as url and
 * profile; without a session, a pasted link goes straight through loadLink. Email-code login and
 * Telegram polling both end by storing a session and calling syncAccount. wipe clears every
 * account field and the store on logout or whenever the server answers UNAUTHORIZED. Busy flags
 * such as loading, loginLoading, payPlanKey, paymentsLoading and revoking keep each action to one
 * run at a time.
 */
package pro.obvirio.app

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale

class MainViewModel(app: Application) : AndroidViewModel(app) {

    /**
     * Persisted copies of url, profile, selected tag, session, email and lastUpdate live here; the
     * state fields below are seeded from it at construction, so the UI starts from the last saved
     * values.
     */
    private val store = Store(app)

    var url by mutableStateOf(store.url ?: "")
        private set
    var input by mutableStateOf("")
    var profile by mutableStateOf(store.loadProfile())
        private set
    var selected by mutableStateOf(store.selectedTag)
        private set
    var loading by mutableStateOf(false)
        private set
    var error by mutableStateOf<String?>(null)
        private set
    var update by mutableStateOf<UpdateInfo?>(null)
        private set
    var updateNote by mutableStateOf<String?>(null)
        private set
    var updateChecking by mutableStateOf(false)
        private set

    // --- account ---
    var session by mutableStateOf(store.session)
        private set
    var accountEmail by mutableStateOf(store.email ?: "")
        private set
    var loginStep by mutableStateOf(LoginStep.Email)
        private set
    var emailInput by mutableStateOf("")
    var codeInput by mutableStateOf("")
    var loginLoading by mutableStateOf(false)
        private set
    var loginError by mutableStateOf<String?>(null)
        private set
    /**
     * Seconds left before resendCode will send again; 0 means resending is allowed.
     */
    var resendIn by mutableStateOf(0)
        private set
    var showLinkLogin by mutableStateOf(false)
    var noSubscription by mutableStateOf(false)
        private set

    private var timerJob: Job? = null
    /**
     * Wall-clock milliseconds of the last checkUpdate call, compared by onAppResumed against a 60
     * s window.
     */
    private var lastUpdateCheck = 0L
    private val emailRe = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")

    // --- subscription (account-owned) ---
    var me by mutableStateOf<AppApi.Me?>(null)
        private set
    /**
     * Non-null while a pay request runs, and doubles as a lock: pay returns at once while it is
     * set.
     */
    var payPlanKey by mutableStateOf<String?>(null)
        private set
    var payments by mutableStateOf<List<AppApi.Payment>?>(null)
        private set
    var paymentsLoading by mutableStateOf(false)
        private set
    var paymentsFailed by mutableStateOf(false)
        private set
    var showHistory by mutableStateOf(false)
        private set
    var payError by mutableStateOf<String?>(null)
        private set
    var payNote by mutableStateOf<String?>(null)
        private set
    var revoking by mutableStateOf(false)
        private set
    var revokeError by mutableStateOf<String?>(null)
        private set
    var notice by mutableStateOf<String?>(null)
        private set
    // last successful account fetch (for the 30s onTabShown debounce)
    private var lastMeAt = 0L

    init {
        // Automatic check: errors are only logged and updateChecking is never touched.
        checkUpdate(manual = false)
        // Re-sync a saved session that has no cached profile.
        if (session != null && profile == null) {
            refresh()
        }
    }

    // A subscription exists only when the link is set and a profile is loaded.
    val hasSubscription: Boolean
        get() = url.isNotEmpty() && profile != null

    /**
     * Set when a payment or invoice page is opened externally; onAppResumed consumes it once to
     * reload history and force an account sync.
     */
    private var awaitingPayment = false

    // At most one in-flight Telegram login; cancelled on cancel/logout.
    private var tgJob: Job? = null
    var tgStep by mutableStateOf(TgStep.Idle)
        private set
    var tgError by mutableStateOf<String?>(null)
        private set
    var tgNote by mutableStateOf<String?>(null)
        private set
    var tgUrl by mutableStateOf("")
        private set

    fun lang(): String = if (Locale.getDefault().language == "ru") "ru" else "en"

    private fun str(id: Int, vararg args: Any): String =
        getApplication<Application>().getString(id, *args)

    fun text(id: Int): String = str(id)

    // Maps an API error to its localized message.
    private fun apiMessage(e: AppApi.ApiException): String = str(
        when (e.err) {
            AppApi.Err.BAD_EMAIL -> R.string.err_bad_email
            AppApi.Err.DISPOSABLE_EMAIL -> R.string.err_disposable
            AppApi.Err.TOO_MANY -> R.string.err_too_many
            AppApi.Err.INVALID_CODE -> R.string.err_invalid_code
            AppApi.Err.BAD_REQUEST -> R.string.err_bad_request
            AppApi.Err.UNAUTHORIZED -> R.string.err_session_expired
            AppApi.Err.NETWORK -> R.string.err_network
            AppApi.Err.TIMEOUT -> R.string.err_timeout
            AppApi.Err.SERVER -> R.string.err_server
            AppApi.Err.EXPIRED -> R.string.err_tg_expired
            AppApi.Err.FORBIDDEN -> R.string.err_forbidden
        }
    )

    // Fetches the app link for the session. An UNAUTHORIZED error propagates;
    // any other API error falls back to the current url, or mainLink if none.
    private suspend fun appLinkOrFallback(sessionToken: String, mainLink: String): String =
        try {
            // Any non-API exception from the fetch is not caught here and reaches the caller's
            // handlers.
            withContext(Dispatchers.IO) { fetchAppLink(sessionToken) }
        } catch (e: AppApi.ApiException) {
            if (e.err == AppApi.Err.UNAUTHORIZED) throw e
            DebugLog.w("app link failed: ${e.err}")
            // Example: url is "" and mainLink is "L", so the result is "L"; with a non-blank url,
            // the current link is kept.
            url.ifBlank { mainLink }
        }

    /**
     * Nothing is persisted or published until the fetch returns, so a throwing fetch leaves the
     * old url, profile and input untouched.
     */
    private suspend fun fetchAndApply(link: String) {
        val u = Subscription.normalizeUrl(link)
        val p = withContext(Dispatchers.IO) { Subscription.fetch(getApplication(), u) }
        store.url = u
        store.saveProfile(p)
        store.lastUpdate = System.currentTimeMillis()
        url = u
        profile = p
        input = ""
        // A saved tag that no longer names a node in the new profile is cleared in memory and in
        // the store, so buildConfig is never handed a missing tag.
        if (selected != null) {
            val stillThere = p.nodes.any { it.tag == selected }
            if (!stillThere) select(null)
        }
    }

    // Returns true when the session was rejected: account data is wiped and
    // the login error shows the "session expired" message.
    private fun handleUnauthorized(e: AppApi.ApiException): Boolean {
        if (e.err != AppApi.Err.UNAUTHORIZED) return false
        wipe()
        loginError = str(R.string.err_session_expired)
        return true
    }

    fun onAppResumed() {
        if (System.currentTimeMillis() - lastUpdateCheck > 60_000) {
            checkUpdate(manual = false)
        }
        // Back from a payment page: reload the history if shown and force an account sync.
        if (awaitingPayment && session != null) {
            awaitingPayment = false
            if (showHistory) loadPayments()
            // awaitingPayment is already cleared, so a running load makes this resume skip the
            // forced sync rather than postpone it.
            if (loading) return
            viewModelScope.launch { syncAccount(force = true) }
            return
        }
        // store.lastUpdate is written only by fetchAndApply, so this throttles on the last
        // successful fetch, not the last attempt.
        if (System.currentTimeMillis() - store.lastUpdate > 60_000 &&
            (session != null || url.isNotEmpty())
        ) {
            refresh()
        }
    }

    // Drops all account state and the stored data.
    private fun wipe() {
        // The Telegram job is cancelled first so a pending poll cannot store a new session after
        // the wipe.
        tgJob?.cancel(); tgJob = null
        tgStep = TgStep.Idle; tgNote = null; tgError = null; tgUrl = ""
        timerJob?.cancel()
        resendIn = 0
        store.clear()
        url = ""; profile = null; selected = null
        session = null; accountEmail = ""; noSubscription = false
        payments = null; showHistory = false; paymentsFailed = false
        me = null; payPlanKey = null
        payError = null; payNote = null
        revokeError = null; notice = null
        awaitingPayment = false
        lastMeAt = 0L
        loginStep = LoginStep.Email; codeInput = ""
        showLinkLogin = false
    }

    fun select(tag: String?) {
        selected = tag
        store.selectedTag = tag
    }

    fun refresh() {
        if (loading) return
        // A session takes precedence over a bare link; syncAccount runs with its default force =
        // true.
        if (session != null) viewModelScope.launch { syncAccount() }
        else if (url.isNotEmpty()) loadLink(url)
    }

    fun onTabShown(home: Boolean) {
        if (session == null || loading) return
        // 30s дедуп: тап-спам между вкладками не долбит бэк.
        if (me != null && SystemClock.elapsedRealtime() - lastMeAt < 30_000) return
        // home is passed as force, so other tabs refetch the profile only when the link changed or
        // no profile is loaded.
        viewModelScope.launch { syncAccount(home) }
    }

    // --- email + code login ---

    fun onEmailChange(v: String) { emailInput = v.filterNot { it.isWhitespace() } }

    fun onCodeChange(v: String) {
        // ASCII digits only, at most 10.
        codeInput = v.filter { it in '0'..'9' }.take(10)
    }

    fun requestCode() {
        if (loginLoading) return
        val e = emailInput.trim()
        if (e.isEmpty()) { loginError = str(R.string.err_email_empty); return }
        if (!emailRe.matches(e)) { loginError = str(R.string.err_bad_email); return }
        // The trimmed address is written back so resendCode and verifyCode use the same value.
        emailInput = e
        sendCode(e)
    }

    /**
     * Ignored while the countdown is running.
     */
    fun resendCode() { if (resendIn == 0) sendCode(emailInput.trim()) }

    private fun sendCode(email: String) {
        loginLoading = true
        loginError = null
        viewModelScope.launch {
            try {
                withContext(Dispatchers.IO) { sendLoginCode(email) }
                // Reached only when the send did not throw: move to the code screen with an empty
                // code and a fresh cooldown.
                loginStep = LoginStep.Code
                codeInput = ""
                startTimer()
            } catch (e: AppApi.ApiException) {
                loginError = apiMessage(e)
                // Rate-limited on the code screen: restart the resend cooldown.
                if (e.err == AppApi.Err.TOO_MANY && loginStep == LoginStep.Code) startTimer()
            } catch (e: Exception) {
                loginError = str(R.string.err_server)
            } finally {
                loginLoading = false
            }
        }
    }

    private fun startTimer() {
        // Cancelling the previous countdown keeps two loops from decrementing resendIn at once.
        timerJob?.cancel()
        timerJob = viewModelScope.launch {
            var t = 60
            // resendIn shows 60, 59 … 1 a second apart, then 0 after about 60 s.
            while (t > 0) { resendIn = t; delay(1_000); t-- }
            resendIn = 0
        }
    }

    fun changeEmail() {
        timerJob?.cancel(); resendIn = 0
        loginStep = LoginStep.Email; codeInput = ""; loginError = null
    }

    fun verifyCode() {
        if (loginLoading) return
        // Fewer than 4 digits is rejected locally without a network call.
        if (codeInput.length < 4) { loginError = str(R.string.err_code_empty); return }
        loginLoading = true
        loginError = null
        val e = emailInput.trim() // captured at verify start
        viewModelScope.launch {
            try {
                val sess = withContext(Dispatchers.IO) { verifyLoginCode(e) }
                // Persist the session before syncing the account.
                store.session = sess; store.email = e
                session = sess; accountEmail = e
                timerJob?.cancel(); resendIn = 0
                loginStep = LoginStep.Email; codeInput = ""
                loginLoading = false
                // syncAccount reports its own failures through error, so the catches below mostly
                // see verifyLoginCode failures.
                syncAccount()
            } catch (ex: AppApi.ApiException) {
                loginError = apiMessage(ex)
            } catch (ex: Exception) {
                loginError = str(R.string.err_server)
            } finally {
                loginLoading = false
            }
        }
    }

    private fun loadLink(raw: String) {
        // A second call while any load runs is dropped, not queued.
        if (loading) return
        loading = true
        error = null
        viewModelScope.launch {
            try {
                fetchAndApply(raw)
            } catch (e: SubscriptionException) {
                // SubscriptionException messages are shown as they are; other failures are wrapped
                // in the sub_update_failed text.
                error = e.message
            } catch (e: Exception) {
                error = str(R.string.sub_update_failed, e.message ?: "")
            } finally {
                loading = false
            }
        }
    }

    /**
     * input is cleared only after a successful fetch, so a failed paste stays editable.
     */
    fun addSubscription() = loadLink(input)

    fun buildConfig(): String? = ConfigBuilder.buildOrNull(profile, selected)

    fun dismissError() { error = null }

    // Public way to set the error banner.
    fun showError(msg: String) { error = msg }

    private fun tgFail(msg: String) {
        // Returning to Idle is what lets startTelegramLogin accept a new attempt.
        tgStep = TgStep.Idle; tgError = msg; tgNote = null
    }

    // --- Telegram login (polling) ---

    fun startTelegramLogin() {
        // Only one attempt can run at a time; any non-Idle step ignores the call.
        if (tgStep != TgStep.Idle) return
        tgStep = TgStep.Starting; tgError = null; tgNote = null; loginError = null
        // The job is kept so cancelTelegramLogin and wipe can stop polling.
        tgJob = viewModelScope.launch {
            try {
                val start = withContext(Dispatchers.IO) { fetchTgStart() }
                tgUrl = start.botUrl
                tgStep = TgStep.Waiting
                // If Telegram cannot be opened, a note is set and polling still continues, so the
                // user can open tgUrl again later.
                openTelegram()
                pollTelegram(start.id)
            } catch (e: CancellationException) {
                // Rethrown so the generic catch below does not turn a cancel into an error
                // message.
                throw e
            } catch (e: AppApi.ApiException) {
                tgFail(apiMessage(e))
            } catch (e: Exception) {
                tgFail(str(R.string.err_server))
            }
        }
    }

    // Polls the login every 2s (60s when rate-limited) for up to 10 minutes;
    // transient errors only show a note after 5 failures in a row.
    private suspend fun pollTelegram(id: String) {
        // 600 000 ms is 10 minutes on the monotonic clock.
        val deadline = SystemClock.elapsedRealtime() + 600_000L
        var fails = 0
        while (true) {
            if (SystemClock.elapsedRealtime() >= deadline) {
                tgFail(str(R.string.err_tg_expired))
                return
            }
            // Reset on every pass, so the 60 s wait applies only to the pass that was
            // rate-limited.
            var wait = 2_000L
            try {
                val s = withContext(Dispatchers.IO) { fetchTgSession(id) }
                fails = 0
                tgNote = null
                // A null result means the login is not confirmed yet; the loop goes on waiting.
                if (s != null) {
                    store.session = s
                    session = s
                    tgStep = TgStep.Idle
                    tgError = null
                    tgNote = null
                    syncAccount()
                    return
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: AppApi.ApiException) {
                when (e.err) {
                    AppApi.Err.TOO_MANY -> {
                        tgNote = str(R.string.err_tg_wait_minute)
                        wait = 60_000L
                    }
                    AppApi.Err.NETWORK, AppApi.Err.TIMEOUT, AppApi.Err.SERVER -> {
                        // Failures 1 to 4 stay silent; the fifth in a row shows the message, and
                        // later ones keep it until a successful poll resets the count.
                        if (++fails >= 5) tgNote = apiMessage(e)
                    }
                    AppApi.Err.EXPIRED -> {
                        tgFail(str(R.string.err_tg_expired))
                        return
                    }
                    else -> {
                        tgFail(apiMessage(e))
                        return
                    }
                }
            } catch (e: Exception) {
                if (++fails >= 5) tgNote = str(R.string.err_server)
            }
            delay(wait)
        }
    }

    fun cancelTelegramLogin() {
        tgJob?.cancel(); tgJob = null
        tgStep = TgStep.Idle; tgNote = null; tgError = null; tgUrl = ""
    }

    fun openTelegram() {
        if (tgUrl.isEmpty()) return
        try {
            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
            // application context, not an Activity.
            getApplication<Application>().startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse(tgUrl))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        } catch (e: Exception) {
            tgNote = str(R.string.err_tg_not_installed)
        }
    }

    fun openSite() {
        try {
            getApplication<Application>().startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse("https://vpn-app.example"))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        } catch (e: Exception) {
            error = str(R.string.open_site_failed)
        }
    }

    /**
     * wipe leaves the banner errors untouched, so logout clears them too.
     */
    fun logout() { wipe(); error = null; loginError = null }

    // --- subscription (account-owned) ---

    private suspend fun syncAccount(force: Boolean = true) {
        // With no session this does nothing and leaves loading as it was.
        val s = session ?: return
        loading = true
        error = null
        try {
            val m = withContext(Dispatchers.IO) { fetchMe(s) }
            me = m
            lastMeAt = SystemClock.elapsedRealtime()
            if (m.email.isNotBlank()) { store.email = m.email; accountEmail = m.email }
            // A blank main link marks the account as unsubscribed and returns; url and profile are
            // left as they were.
            if (m.mainLink.isBlank()) {
                noSubscription = true
                return
            }
            noSubscription = false
            val u = appLinkOrFallback(s, m.mainLink)
            // Example: force false, the link equals url, and a profile is loaded, so the fetch is
            // skipped.
            if (force || u != url || profile == null) fetchAndApply(u)
        } catch (e: AppApi.ApiException) {
            // UNAUTHORIZED wipes the account and shows the error on the login screen instead of
            // the banner.
            if (!handleUnauthorized(e)) error = apiMessage(e)
        } catch (e: SubscriptionException) {
            error = e.message
        } catch (e: Exception) {
            error = str(R.string.sub_update_failed, e.message ?: "")
        } finally {
            loading = false
        }
    }

    fun dismissUpdate() { update = null }

    fun checkUpdate(manual: Boolean = true) {
        // Set before the launch, so the 60 s resume throttle counts attempts, not successes.
        lastUpdateCheck = System.currentTimeMillis()
        if (manual) {
            // Manual checks are exclusive and show their outcome through updateNote.
            if (updateChecking) return
            updateChecking = true
            updateNote = null
        }
        viewModelScope.launch {
            try {
                val info = withContext(Dispatchers.IO) { fetchUpdateInfo() }
                update = info
                // A manual check that finds no update shows the "latest" note; a found update
                // clears the note and is shown through update.
                if (manual) updateNote = if (info == null) {
                    str(R.string.update_latest, BuildConfig.VERSION_NAME)
                } else {
                    null
                }
            } catch (e: Exception) {
                DebugLog.w("update check failed: ${e.message}")
                if (manual) {
                    updateNote = str(R.string.update_check_failed, e.message ?: "")
                }
            } finally {
                if (manual) updateChecking = false
            }
        }
    }

    fun openLink(url: String) {
        val opened = try {
            getApplication<Application>().startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
            true
        } catch (e: Exception) { false }
        // The failure text includes the link that could not be opened.
        if (!opened) error = str(R.string.open_link_failed, url)
    }

    fun installUpdate() {
        // Does nothing when no update is pending.
        val u = update ?: return
        try {
            getApplication<Application>().startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse(u.url))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        } catch (e: Exception) { error = str(R.string.update_browser_failed, u.url) }
    }

    fun dismissNotice() { notice = null }

    fun pay(plan: AppApi.Plan, coin: AppApi.Coin? = null) {
        val token = session ?: return
        if (payPlanKey != null) return

        payPlanKey = plan.key
        payError = null
        payNote = null

        // The payment locale comes from the ui_lang resource, not from lang().
        val locale = str(R.string.ui_lang)
        viewModelScope.launch {
            try {
                val link = withContext(Dispatchers.IO) {
                    fetchPayLink(token, plan, coin, locale)
                }
                val opened = openExternal(link)
                if (opened) {
                    // Only an opened page arms the resume sync; a failed open shows
                    // pay_open_failed instead.
                    awaitingPayment = true
                    payNote = str(
                        if (coin == null) R.string.pay_opened else R.string.crypto_opened
                    )
                }
                else payError = str(R.string.pay_open_failed)
            } catch (e: CancellationException) {
                throw e
            } catch (e: AppApi.ApiException) {
                if (!handleUnauthorized(e)) {
                    // Network, timeout and rate-limit errors keep their specific text; any other
                    // API error gets the generic card or crypto failure text.
                    payError = when (e.err) {
                        AppApi.Err.NETWORK, AppApi.Err.TIMEOUT,
                        AppApi.Err.TOO_MANY -> apiMessage(e)
                        else -> str(
                            if (coin == null) R.string.pay_failed else R.string.crypto_failed
                        )
                    }
                }
            } catch (e: Exception) {
                payError = str(R.string.pay_failed)
            } finally {
                // Released on every path so the next pay call is accepted.
                payPlanKey = null
            }
        }
    }

    /**
     * Returns false instead of throwing when no activity can handle the link.
     */
    private fun openExternal(url: String): Boolean = try {
        getApplication<Application>().startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse(url))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
        true
    } catch (e: Exception) { false }

    fun openHistory() {
        showHistory = true
        // Reloads on every open, so the list is refreshed each time the history is shown.
        loadPayments()
    }

    fun closeHistory() {
        showHistory = false
    }

    fun loadPayments() {
        val token = session ?: return
        if (paymentsLoading) return
        paymentsLoading = true
        paymentsFailed = false
        viewModelScope.launch {
            try {
                val list = withContext(Dispatchers.IO) { fetchPayments(token) }
                // The token is captured at start; a logout or new login during the request makes
                // the stale list be dropped.
                if (session == token) payments = list
            } catch (e: CancellationException) {
                throw e
            } catch (e: AppApi.ApiException) {
                if (!handleUnauthorized(e)) paymentsFailed = true
            } catch (e: Exception) {
                paymentsFailed = true
            } finally {
                paymentsLoading = false
            }
        }
    }

    fun openInvoice(url: String) {
        // Only https links are opened, and only then is awaitingPayment armed.
        if (!url.startsWith("https://")) return
        awaitingPayment = true
        openLink(url)
    }

    fun revokeLinks() {
        val token = session ?: return
        if (revoking) return
        revoking = true
        revokeError = null
        notice = null
        viewModelScope.launch {
            try {
                withContext(Dispatchers.IO) { revokeSessionLinks(token) }
                notice = str(R.string.revoke_done)
                // After the links are revoked, a forced sync fetches the new link and profile;
                // notice stays set until dismissNotice.
                syncAccount(force = true)
            } catch (e: CancellationException) {
                throw e
            } catch (e: AppApi.ApiException) {
                if (!handleUnauthorized(e)) revokeError = apiMessage(e)
            } catch (e: Exception) {
                revokeError = str(R.string.try_again)
            } finally {
                revoking = false
            }
        }
    }
}

/**
 * Passes session straight to AppApi.appLink and returns its result unchanged.
 */
suspend fun MainViewModel.fetchAppLink(session: String) = AppApi.appLink(session)

/**
 * Calls Updater.check with BuildConfig.VERSION_NAME and returns its result.
 */
suspend fun MainViewModel.fetchUpdateInfo() = Updater.check(BuildConfig.VERSION_NAME)

/**
 * Returns AppApi.payments(session) unchanged; all suspension happens inside AppApi.
 */
suspend fun MainViewModel.fetchPayments(session: String) = AppApi.payments(session)

/**
 * Sends the plan's key and the coin's asset, or null without a coin, to AppApi.payCreate.
 */
suspend fun MainViewModel.fetchPayLink(session: String, plan: AppApi.Plan, coin: AppApi.Coin?, uiLang: String) =
    AppApi.payCreate(session, plan.key, coin?.asset, uiLang)

/**
 * Polls AppApi.tgPoll with id and returns its result unchanged.
 */
suspend fun MainViewModel.fetchTgSession(id: String) = AppApi.tgPoll(id)

/**
 * Calls AppApi.revokeLinks with session; the block body drops its result, returning Unit.
 */
suspend fun MainViewModel.revokeSessionLinks(session: String) { AppApi.revokeLinks(session) }

/**
 * Requests a code for email through AppApi, passing the current lang() value.
 */
suspend fun MainViewModel.sendLoginCode(email: String) {
    AppApi.requestCode(email, lang())
}

/**
 * Calls AppApi.tgStart with no arguments and returns its result unchanged.
 */
suspend fun MainViewModel.fetchTgStart() = AppApi.tgStart()

/**
 * Returns AppApi.me(session) unchanged; all suspension happens inside AppApi.
 */
suspend fun MainViewModel.fetchMe(session: String) = AppApi.me(session)

/**
 * Sends email with the view model's codeInput, as read at call time, to AppApi.verifyCode.
 */
suspend fun MainViewModel.verifyLoginCode(email: String) = AppApi.verifyCode(email, codeInput)
