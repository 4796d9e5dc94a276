/*
 * Calls AppApi.tgStart with no arguments and returns its result unchanged.
 */
package pro.obvirio.app

suspend fun MainViewModel.fetchTgStart() = AppApi.tgStart()
