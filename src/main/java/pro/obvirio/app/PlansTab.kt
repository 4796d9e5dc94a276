/*
 * Draws the plans tab from state held in MainViewModel. When the view model has history open and a
 * session exists, the tab shows the payment history page. Otherwise it shows one card with the
 * subscription status, the plan rows, any payment error or note, and a history link. Each plan row
 * can open a coin picker that filters that plan's coins by typed words, and both the pay button
 * and a tapped coin hand the plan to vm.pay. vm.payPlanKey is the shared in-progress marker: while
 * it is non-null, every pay button and coin row is disabled, and only the matching plan shows
 * progress.
 */
package pro.obvirio.app

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.activity.compose.BackHandler
import java.util.Locale

// ——— Вкладка тарифов: статус подписки, список тарифов, ошибки/заметки оплаты и ссылка на историю.
@Composable
fun ColumnScope.PlansTab(vm: MainViewModel) {
    val me = vm.me
    // История платежей (с «Назад») вместо списка тарифов.
    if (vm.showHistory && vm.session != null) { HistoryPage(vm); return }

    GCard {
        GTitle(stringResource(R.string.plans_title))

        // Есть подписка или данные аккаунта — сначала строка статуса, под ней тарифы.
        if (vm.hasSubscription || me != null) {
            // The status line and the 14dp gap above the plans appear only in this branch. A
            // logged-out user without a subscription sees the login prompt from PlansBody
            // directly.
            SubscriptionStatusLine(vm)
            Column(Modifier.padding(top = 14.dp)) { PlansBody(vm) }
        } else {
            PlansBody(vm)
        }

        // If both payError and payNote are set, both are shown, with the error first.
        vm.payError?.let { Text(it, color = Gde.error, fontSize = 14.sp, lineHeight = 21.sp, modifier = Modifier.padding(top = 12.dp)) }
        vm.payNote?.let { GMuted(it, Modifier.padding(top = 12.dp)) }

        // История платежей — только для вошедшего.
        if (vm.session != null) {
            // The link only calls vm.openHistory. The switch to HistoryPage happens when
            // vm.showHistory changes and the tab recomposes.
            GLink(stringResource(R.string.history_link), onClick = { vm.openHistory() }, modifier = Modifier.padding(top = 8.dp))
        }
    }
}

// ——— История оплат: список платежей с сервера; по каждому — тариф, сумма, дата, способ, статус.
@Composable
private fun HistoryPage(vm: MainViewModel) {
    // BackHandler is active only while HistoryPage is composed, so the system back gesture closes
    // history instead of leaving the screen.
    BackHandler { vm.closeHistory() }

    GLink(stringResource(R.string.history_back), onClick = { vm.closeHistory() })

    GCard {
        GTitle(stringResource(R.string.history_title))
        // ошибка — текст + «Повторить»; пока нет ответа — крутилка; иначе пусто или список
        val items = vm.payments
        // The failure check comes first, so a failed load shows Retry even though the list is
        // still null. A null list means no answer yet. An empty list means the account has no
        // payments.
        when {
            vm.paymentsFailed -> {
                GMuted(stringResource(R.string.history_failed))
                GButton(stringResource(R.string.retry), onClick = { vm.loadPayments() }, kind = BtnKind.Outline, modifier = Modifier.fillMaxWidth().padding(top = 12.dp))
            }
            items == null -> LoadingRow(stringResource(R.string.history_loading))
            items.isEmpty() -> GMuted(stringResource(R.string.history_empty))
            else -> Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                for (p in items) {
                    // The two known plan keys get fixed titles. Any other plan is titled by its
                    // day count, and falls back to a generic label when days is zero or negative.
                    val planTitle = when (p.plan) {
                        "360d" -> stringResource(R.string.history_year3)
                        "360d_10dev" -> stringResource(R.string.history_year10)
                        else -> if (p.days > 0) stringResource(R.string.plan_days, p.days) else stringResource(R.string.history_other)
                    }
                    // Whole amounts lose their fraction and others keep two decimals: 150.0
                    // becomes "150" and 149.5 becomes "149.50". Locale.US forces a dot as the
                    // decimal separator.
                    val amtStr = if (p.amount % 1.0 == 0.0) p.amount.toInt().toString() else String.format(Locale.US, "%.2f", p.amount)
                    // USD always shows two decimals after a dollar sign, so 5.0 becomes "$5.00".
                    // XTR uses amtStr followed by a star. Every other currency goes through the
                    // history_rub format.
                    val amount = when (p.currency) {
                        "USD" -> "\$" + String.format(Locale.US, "%.2f", p.amount)
                        "XTR" -> "$amtStr ⭐"
                        else -> stringResource(R.string.history_rub, amtStr)
                    }
                    // The payment method is inferred from the currency alone, not from any field
                    // stored on the payment.
                    val via = when (p.currency) {
                        "USD" -> stringResource(R.string.history_crypto)
                        "XTR" -> "Telegram Stars"
                        else -> stringResource(R.string.history_card)
                    }
                    // Any status other than paid or review, including unknown ones, is shown as
                    // waiting.
                    val stText = when (p.status) {
                        "paid" -> stringResource(R.string.history_paid)
                        "review" -> stringResource(R.string.history_review)
                        else -> stringResource(R.string.history_waiting)
                    }
                    Column(
                        Modifier.fillMaxWidth()
                            .border(1.dp, Gde.border, Gde.controlShape)
                            .padding(horizontal = 14.dp, vertical = 12.dp)
                    ) {
                        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                            Text(planTitle, color = Gde.text, fontSize = 15.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                            Text(amount, color = Gde.accent, fontSize = 14.sp, fontWeight = FontWeight.Medium)
                        }
                        // The date is shown exactly as the server sent it.
                        GMuted("${p.date} · $via", Modifier.padding(top = 4.dp))
                        // статус: «оплачено» — зелёным, остальное — приглушённым
                        Text(stText, color = if (p.status == "paid") Gde.success else Gde.muted, fontSize = 14.sp)
                        // The invoice button appears only when the payment has a non-empty url,
                        // and opening that url is left to vm.openInvoice.
                        if (p.url.isNotEmpty()) {
                            GButton(stringResource(R.string.btn_open_invoice), onClick = { vm.openInvoice(p.url) }, kind = BtnKind.Outline, modifier = Modifier.padding(top = 8.dp))
                        }
                    }
                }
            }
        }
    }
}

/**
 * PlansBody shows one of four states: a login prompt, account loading or failure with Retry, the
 * plan_max message when the account has no plans offered, or the plan rows followed by a hint.
 */
@Composable
private fun PlansBody(vm: MainViewModel) {
    val me = vm.me
    when {
        // The session is checked first, so a logged-out user never sees the loading or failure
        // states.
        vm.session == null -> GMuted(stringResource(R.string.plans_need_login))
        me == null -> {
            // Аккаунт ещё грузится либо загрузка не удалась.
            if (vm.loading) {
                LoadingRow(stringResource(R.string.loading_account))
            } else {
                GMuted(stringResource(R.string.plans_load_failed))
                GButton(text = stringResource(R.string.retry), onClick = { vm.refresh() }, kind = BtnKind.Outline, modifier = Modifier.fillMaxWidth().padding(top = 12.dp))
            }
        }
        me.plans.isEmpty() -> GMuted(stringResource(R.string.plan_max))
        else -> Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            for (plan in me.plans) PlanRow(vm, plan)
            GMuted(stringResource(R.string.pay_hint), Modifier.padding(top = 4.dp))
        }
    }
}

// ——— ряд тарифа: название + цена, кнопка оплаты и (если бэкенд отдал монеты) выбор криптовалюты.
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun PlanRow(vm: MainViewModel, plan: AppApi.Plan) {
    // В английской локали цена показывается в USD и обычной кнопки оплаты нет.
    val lang = stringResource(R.string.ui_lang)
    // The language comes from the ui_lang string resource, so it follows whichever resource set
    // the system picked.
    val isEn = lang == "en"
    val planTitle = when (plan.key) {
        "360d" -> stringResource(R.string.plan_360d)
        "360d_10dev" -> stringResource(R.string.plan_360d_10dev)
        else -> plan.label ?: stringResource(R.string.plan_days, plan.days)
    }
    // For example, a usd value of 4.5 gives "$4.50". The same label is passed on to the coin
    // picker heading.
    val usdLabel = String.format(Locale.US, "\$%.2f", plan.usd)
    // раскрыт ли список выбора монеты для этого тарифа
    var pickCoin by remember(plan.key) { mutableStateOf(false) }
    Column(Modifier.fillMaxWidth().border(1.dp, Gde.border, Gde.controlShape).padding(horizontal = 14.dp, vertical = 12.dp)) {
        Text(planTitle, color = Gde.text, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        // English shows the USD label. Other languages format plan.price through price_fmt.
        Text(if (isEn) usdLabel else stringResource(R.string.price_fmt, plan.price), color = Gde.accent, fontSize = 14.sp, fontWeight = FontWeight.Medium)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.padding(top = 8.dp)) {
            if (!isEn) {
                // The button is enabled only while no payment is being created. The spinner shows
                // only on this plan's row, and only while its picker is closed; a coin payment in
                // progress is reported inside the picker instead.
                GButton(stringResource(R.string.pay), onClick = { vm.pay(plan) }, enabled = vm.payPlanKey == null, loading = vm.payPlanKey == plan.key && !pickCoin)
            }
            if (plan.coins.isNotEmpty()) {
                // This button toggles the picker open and closed. In a non-English locale with no
                // coins, neither a crypto button nor the unavailable message is shown.
                GButton(stringResource(R.string.pay_crypto), onClick = { pickCoin = !pickCoin }, kind = BtnKind.Outline, enabled = vm.payPlanKey == null)
            } else if (isEn) {
                // монет нет — в английской локали прямо сообщаем, что криптооплата недоступна
                GMuted(stringResource(R.string.crypto_unavailable))
            }
        }
        // список выбора монеты под кнопками; тап по монете запускает оплату этой монетой
        if (pickCoin && plan.coins.isNotEmpty()) {
            // Both conditions are checked, so the picker stays hidden if the coin list becomes
            // empty while pickCoin is still true.
            CoinPicker(vm, plan, usdLabel)
        }
    }
}

// Поиск и выбор монеты: строка запроса делится на слова, монета показывается, если
// «символ сеть актив» содержит их все.
@Composable
private fun CoinPicker(vm: MainViewModel, plan: AppApi.Plan, usdLabel: String) {
    // The query is keyed by plan.key, so each plan keeps its own search text.
    var query by remember(plan.key) { mutableStateOf("") }
    // For example, "  USDT  trc20" becomes ["usdt", "trc20"]. An empty or blank query yields no
    // terms, and all on an empty list is true, so every coin is shown.
    val terms = query.lowercase(Locale.US).split(Regex("\\s+")).filter { it.isNotEmpty() }
    val shown = plan.coins.filter { c ->
        val hay = "${c.symbol} ${c.network} ${c.asset}".lowercase(Locale.US)
        // Each term is a substring match against symbol, network and asset joined by spaces. Terms
        // may match different fields and in any order.
        terms.all { hay.contains(it) }
    }
    // This is true while a payment for any plan is being created, so coin rows are blocked in
    // every open picker.
    val creating = vm.payPlanKey != null
    GMuted(stringResource(R.string.crypto_pick, usdLabel), Modifier.padding(top = 10.dp))
    TextField(
        value = query,
        onValueChange = { query = it },
        modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
        placeholder = { Text("BTC, USDT, TRC20") },
        shape = Gde.controlShape,
        singleLine = true,
        colors = gFieldColors(),
    )
    // The creating message appears only under the plan whose payment is in progress.
    if (vm.payPlanKey == plan.key) GMuted(stringResource(R.string.coin_creating), Modifier.padding(top = 8.dp))
    if (shown.isEmpty()) {
        GMuted(stringResource(R.string.coin_nothing), Modifier.padding(top = 8.dp))
    } else {
        // The list is capped at 264dp and scrolls on its own, so long coin lists do not push the
        // note far down.
        Column(
            Modifier.padding(top = 8.dp).fillMaxWidth().heightIn(max = 264.dp)
                .border(1.dp, Gde.border, Gde.controlShape)
                .verticalScroll(rememberScrollState()),
        ) {
            for (c in shown) {
                // весь ряд — цель нажатия; пока создаётся оплата, нажатия отключены
                Row(
                    Modifier
                        .fillMaxWidth()
                        .clickable(enabled = !creating) { vm.pay(plan, c) }
                        .padding(horizontal = 14.dp, vertical = 12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        c.symbol,
                        color = if (creating) Gde.muted else Gde.text,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold,
                    )
                    Text(c.network, color = Gde.muted, fontSize = 14.sp)
                }
            }
        }
    }
    // The crypto note is always shown, whether or not any coins match the query.
    GMuted(stringResource(R.string.crypto_note), Modifier.padding(top = 8.dp))
}
