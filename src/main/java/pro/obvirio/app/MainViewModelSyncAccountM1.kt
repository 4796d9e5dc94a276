/*
 * Returns AppApi.me(t) unchanged; all suspension happens inside AppApi.
 */
package pro.obvirio.app

suspend fun MainViewModel.fetchMe(t: String) = AppApi.me(t)
