/*
 * Requests a code for email through AppApi, passing the current lang() value.
 */
package pro.obvirio.app

suspend fun MainViewModel.sendLoginCode(email: String) {
    AppApi.requestCode(email, lang())
}
