/*
 * Polls AppApi.tgPoll with id and returns its result unchanged.
 */
package pro.obvirio.app

suspend fun MainViewModel.fetchTgSession(id: String) = AppApi.tgPoll(id)
