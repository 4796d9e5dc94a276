/*
 * Calls AppApi.revokeLinks with t; the block body drops its result, returning Unit.
 */
package pro.obvirio.app

suspend fun MainViewModel.revokeSessionLinks(t: String) { AppApi.revokeLinks(t) }
