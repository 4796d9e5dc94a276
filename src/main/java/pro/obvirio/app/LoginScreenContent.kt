/*
 * Renders the sign-in form into the caller's column in one of two stages chosen by vm.loginStep.
 * The Email stage offers Telegram login, an "or" divider and an e-mail field that requests a code.
 * Every other stage shows code entry with sign-in, change-email and resend controls. All values
 * are read from MainViewModel and every action is forwarded to it, so the form recomposes as its
 * fields change. The login error appears below whichever stage is shown.
 */
package pro.obvirio.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Holds the view model that drives every branch; calling the instance like a function emits the
 * form.
 */
class LoginScreenContent(private val vm: MainViewModel) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        Text(
            text = stringResource(R.string.login_title),
            modifier = Modifier.padding(bottom = 8.dp),
            color = Gde.text,
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold,
        )
        // Only LoginStep.Email shows the e-mail form; any other step value lands in the code-entry
        // branch.
        if (vm.loginStep == LoginStep.Email) {
            // Shows its spinner only while tgStep equals TgStep.Starting; every other Telegram
            // step leaves it idle.
            GButton(
                text = stringResource(R.string.login_telegram),
                onClick = vm::startTelegramLogin,
                modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
                loading = (vm.tgStep == TgStep.Starting),
                color = TgBlue
            )
            // Read once into a local so the null check smart-casts it to a non-null String for
            // Text.
            val tgError = vm.tgError
            if (tgError != null) {
                Text(
                    text = tgError,
                    modifier = Modifier.padding(top = 10.dp),
                    color = Gde.error,
                    fontSize = 14.sp,
                    lineHeight = 21.sp
                )
            }
            // "or" divider between the Telegram and the e-mail login
            Row(
                modifier = Modifier.fillMaxWidth().padding(vertical = 14.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Both rules share weight 1f, so they split the width left by the word evenly and
                // keep it centred.
                Box(Modifier.weight(1f).height(1.dp).background(Gde.border))
                Text(
                    text = stringResource(R.string.or_divider),
                    modifier = Modifier.padding(horizontal = 12.dp),
                    color = Gde.muted,
                    fontSize = 13.sp
                )
                Box(Modifier.weight(1f).height(1.dp).background(Gde.border))
            }
            GMuted(text = stringResource(R.string.login_hint))
            FieldLabel(stringResource(R.string.email_label))
            // Pressing Done on the keyboard calls requestCode, just as the button below does, so
            // both paths reach the same view model call.
            OutlinedTextField(
                value = vm.emailInput,
                onValueChange = vm::onEmailChange,
                modifier = Modifier.fillMaxWidth(),
                placeholder = { Text("you@example.com") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email, imeAction = ImeAction.Done),
                keyboardActions = KeyboardActions(onDone = { vm.requestCode() }),
                singleLine = true,
                shape = Gde.controlShape,
                colors = gFieldColors()
            )
            // Its spinner follows vm.loginLoading, the same flag that disables the links in the
            // code stage.
            GButton(
                text = stringResource(R.string.get_code),
                onClick = vm::requestCode,
                modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
                loading = vm.loginLoading
            )
        } else {
            // The message is formatted with vm.emailInput, so it names the address still held in
            // the e-mail field.
            GMuted(text = stringResource(R.string.code_sent, vm.emailInput))
            FieldLabel(stringResource(R.string.code_label))
            // Uses a numeric keyboard, and Done calls verifyCode like the sign-in button.
            OutlinedTextField(
                value = vm.codeInput,
                onValueChange = vm::onCodeChange,
                modifier = Modifier.fillMaxWidth(),
                placeholder = { Text("123456") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Done),
                keyboardActions = KeyboardActions(onDone = { vm.verifyCode() }),
                singleLine = true,
                shape = Gde.controlShape,
                colors = gFieldColors()
            )
            GButton(
                text = stringResource(R.string.sign_in),
                onClick = vm::verifyCode,
                modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
                loading = vm.loginLoading
            )
            // The weighted Spacer pushes the resend link to the right edge, with change-email on
            // the left.
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Disabled while loginLoading is set, so the user can't leave the code stage
                // mid-request.
                GLink(
                    text = stringResource(R.string.change_email),
                    onClick = vm::changeEmail,
                    enabled = !vm.loginLoading
                )
                Spacer(Modifier.weight(1f))
                // While resendIn is positive the link shows the countdown with a no-op click and
                // stays disabled, e.g. 30 renders resend_in formatted with 30. At 0 it becomes a
                // live link that calls requestCode again.
                if (vm.resendIn > 0) {
                    // countdown until a new code may be requested
                    GLink(
                        text = stringResource(R.string.resend_in, vm.resendIn),
                        onClick = {},
                        enabled = false
                    )
                } else {
                    GLink(
                        text = stringResource(R.string.resend_code),
                        onClick = vm::requestCode,
                        enabled = !vm.loginLoading
                    )
                }
            }
        }

        // Shown under both stages, unlike tgError, which only appears in the Email stage.
        val loginError = vm.loginError
        if (loginError != null) {
            Text(
                text = loginError,
                modifier = Modifier.padding(top = 10.dp),
                color = Gde.error,
                fontSize = 14.sp,
                lineHeight = 21.sp
            )
        }

    }
}
