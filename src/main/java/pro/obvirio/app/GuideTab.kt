/*
 * Shows a setup guide in which a row of pills picks an operating system, and the content below
 * shows numbered steps and download buttons for that choice. The choice is held as a saveable
 * integer code. Tapping a pill writes its code, and the when block then shows the matching branch.
 * Steps turns a string-array resource into numbered rows. Every download button passes a fixed
 * address to the view model's openLink. A links card follows the guide card in the same column.
 */
package pro.obvirio.app

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun ColumnScope.GuideTab(vm: MainViewModel) {
    // Starts on the Android code. rememberSaveable keeps the chosen code when the screen is
    // recreated. Only the five codes declared at the bottom are ever written here.
    var os by rememberSaveable { mutableIntStateOf(OS_ANDROID) }
    GCard {
        GTitle(stringResource(R.string.guide_title))
        // Horizontal scrolling keeps the five pills on one line on narrow screens, where they
        // would otherwise be clipped.
        Row(
            Modifier.horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Pill(stringResource(R.string.os_windows),
                os == OS_WINDOWS, { os = OS_WINDOWS })
            Pill(stringResource(R.string.os_android),
                os == OS_ANDROID, { os = OS_ANDROID })
            Pill(stringResource(R.string.os_ios),
                os == OS_IOS, { os = OS_IOS })
            Pill(stringResource(R.string.os_macos),
                os == OS_MACOS, { os = OS_MACOS })
            Pill(stringResource(R.string.os_linux),
                os == OS_LINUX, { os = OS_LINUX })
        }
        Column(
            Modifier.padding(top = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Each branch pairs one steps array with its buttons. Any code that no branch matches
            // falls into else and gets the two-part iOS guide.
            when (os) {
                OS_WINDOWS -> {
                    Steps(R.array.guide_windows)
                    DownloadHiddify(vm)
                }
                // Android offers two store buttons in place of the shared download button used by
                // the desktop branches.
                OS_ANDROID -> {
                    Steps(R.array.guide_android)
                    GButton(stringResource(R.string.dl_hiddify_play),
                        { vm.openLink(HIDDIFY_PLAY) }, Modifier.fillMaxWidth(),
                        kind = BtnKind.Outline)
                    GButton(stringResource(R.string.dl_v2box_play),
                        { vm.openLink(V2BOX_PLAY) }, Modifier.fillMaxWidth(),
                        kind = BtnKind.Outline)
                }
                OS_MACOS -> {
                    Steps(R.array.guide_macos)
                    DownloadHiddify(vm)
                }
                OS_LINUX -> {
                    Steps(R.array.guide_linux)
                    DownloadHiddify(vm)
                }
                // iOS, also the fallback for any other value
                else -> {
                    // The iOS guide has a note and then two titled step lists. Both lists number
                    // from 1, because each Steps call restarts its own index.
                    GMuted(stringResource(R.string.guide_ios_note))
                    Text(stringResource(R.string.guide_ios_m1),
                        color = Gde.text,
                        fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    Steps(R.array.guide_ios_1)
                    Text(stringResource(R.string.guide_ios_m2),
                        color = Gde.text,
                        fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    Steps(R.array.guide_ios_2)
                }
            }
        }
    }
    // This sits outside GCard, so the links card appears as a separate card below the guide in the
    // caller's column.
    LinksCard(vm, false)
}

/**
 * Full-width outline button that opens the release address through the view model. Windows, macOS
 * and Linux share it.
 */
@Composable
private fun DownloadHiddify(model: MainViewModel) {
    GButton(stringResource(R.string.dl_hiddify),
        { model.openLink(HIDDIFY_RELEASES) }, Modifier.fillMaxWidth(),
        kind = BtnKind.Outline)
}

/**
 * Numbers each array entry from 1, so index 0 shows "1." and index 2 shows "3.". The number sits
 * in a fixed 24 dp column. The text takes the rest of the row through weight, so wrapped lines
 * stay aligned after the number. An empty array draws an empty column.
 */
@Composable
private fun Steps(arrayId: Int) {
    Column(Modifier, verticalArrangement = Arrangement.spacedBy(8.dp)) {
        stringArrayResource(arrayId).forEachIndexed { i, s ->
            Row {
                Text(
                    "${i + 1}.",
                    modifier = Modifier.width(24.dp),
                    color = Gde.accent,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                )
                Text(
                    s,
                    modifier = Modifier.weight(1f),
                    color = Gde.muted,
                    fontSize = 14.sp,
                    lineHeight = 21.sp,
                )
            }
        }
    }
}

/**
 * The when block matches on these codes by value, so they must stay distinct. A code held in saved
 * state that no branch matches would show the iOS guide.
 */
private const val OS_WINDOWS = 0
private const val OS_ANDROID = 1
private const val OS_IOS = 2
private const val OS_MACOS = 3
private const val OS_LINUX = 4
/**
 * Addresses handed to openLink by the download buttons.
 */
private const val HIDDIFY_PLAY = "https://play.google.com/store/apps/details?id=app.hiddify.com"
private const val V2BOX_PLAY = "https://play.google.com/store/apps/details?id=dev.hexasoftware.v2box"
private const val HIDDIFY_RELEASES = "https://github.com/hiddify/hiddify-app/releases"
