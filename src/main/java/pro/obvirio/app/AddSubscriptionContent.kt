/*
 * Renders a hint, a label, an input bound to vm.input and a submit button. Edits are written to
 * vm.input after filtering. Both the keyboard Done action and the button call
 * vm.addSubscription, and vm.loading drives the button's loading state.
 */
package pro.obvirio.app

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

internal class AddSubscriptionContent(private val vm: MainViewModel) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        GMuted(stringResource(R.string.add_link_hint))
        FieldLabel(stringResource(R.string.link_label))

        OutlinedTextField(
            value = vm.input,
            onValueChange = { vm.input = it.filterNot { c -> c.isWhitespace() } },
            modifier = Modifier.fillMaxWidth(),
            shape = Gde.controlShape,
            colors = gFieldColors(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri, imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(onDone = { vm.addSubscription() }),
            singleLine = true,
        )

        GButton(
            text = stringResource(R.string.add_subscription),
            onClick = remember(vm) { AddSubscriptionRef(vm) },
            modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
            enabled = !vm.input.isBlank(),
            loading = vm.loading,
        )
    }
}
