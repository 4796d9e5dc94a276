/*
 * Sends email with the view model's codeInput, as read at call time, to AppApi.verifyCode.
 */
package pro.obvirio.app

suspend fun MainViewModel.verifyLoginCode(email: String) = AppApi.verifyCode(email, codeInput)
