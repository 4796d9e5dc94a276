/*
 * Returns AppApi.payments(t) unchanged; all suspension happens inside AppApi.
 */
package pro.obvirio.app

suspend fun MainViewModel.fetchPayments(t: String) = AppApi.payments(t)
