/*
 * Calls Updater.check with BuildConfig.VERSION_NAME and returns its result.
 */
package pro.obvirio.app

suspend fun MainViewModel.fetchUpdateInfo() = Updater.check(BuildConfig.VERSION_NAME)
