/*
 * Passes req straight to AppApi.appLink and returns its result unchanged.
 */
package pro.obvirio.app

suspend fun MainViewModel.fetchAppLink(req: String) = AppApi.appLink(req)
