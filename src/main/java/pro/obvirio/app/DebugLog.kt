/*
 * The app's debug log: timestamped lines in a file under filesDir and in logcat, whose tail the
 * copy-log buttons hand to the user. Lines written before init are kept in memory and written out
 * by init. A mark file, set while a connection is being started, tells the next run that the
 * previous one died while connecting.
 */
package pro.obvirio.app

import android.content.Context
import android.util.Log
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DebugLog {
    private var file: File? = null
    private var mark: File? = null
    private var crashed = false
    private val early = ArrayList<String>()

    @Synchronized
    fun init(ctx: Context) {
        val f = File(ctx.filesDir, "debug.log")
        file = f
        mark = File(ctx.filesDir, "connecting.mark")
        crashed = mark!!.exists()
        if (early.isNotEmpty()) f.appendText(early.joinToString("\n", postfix = "\n"))
        early.clear()
    }

    fun w(message: String) {
        Log.i("obvirio", message)
        val line = SimpleDateFormat("dd.MM HH:mm:ss.SSS", Locale.US).format(Date()) + " " + message
        synchronized(this) {
            val f = file
            if (f == null) early.add(line) else runCatching { f.appendText(line + "\n") }
        }
    }

    /** The last n lines as one text. */
    @Synchronized
    fun tail(n: Int): String {
        val lines = file?.takeIf { it.exists() }?.readLines() ?: early
        return lines.takeLast(n).joinToString("\n")
    }

    @Synchronized
    fun markConnecting(connecting: Boolean) {
        val m = mark ?: return
        runCatching { if (connecting) m.createNewFile() else m.delete() }
    }

    /** True when the connecting mark was still set when init ran. */
    fun previousRunCrashed(): Boolean = crashed
}
