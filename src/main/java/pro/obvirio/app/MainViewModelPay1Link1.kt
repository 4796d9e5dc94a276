/*
 * Sends the plan's key and the coin's asset, or null without a coin, to AppApi.payCreate.
 */
package pro.obvirio.app

suspend fun MainViewModel.fetchPayLink(t: String, plan: AppApi.Plan, coin: AppApi.Coin?, uiLang: String) =
    AppApi.payCreate(t, plan.key, coin?.asset, uiLang)
