/*
 * Calls Updater.check with the fixed string "0.5.9" and returns its result.
 */
package pro.obvirio.app

suspend fun MainViewModel.fetchUpdateInfo() = Updater.check("0.5.9")
