/*
 * Sets up the process when the application starts. It installs logging and a crash handler that
 * logs before handing off, records device details, and surfaces a failure from the previous run as
 * an error status. It then prepares storage directories and initializes the Libbox core.
 * Initialization failures become an error status rather than a crash.
 */
package pro.obvirio.app

import android.app.Application
import android.os.Build
import io.nekohasekai.libbox.Libbox
import io.nekohasekai.libbox.SetupOptions
import java.io.File

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        // The instance is assigned first, so code run later during startup can already reach it.
        instance = this
        // Первым делом — отладочное окружение.
        DebugLog.init(this)
        // The previous handler is kept, so a crash is still passed on to it after the clipped
        // stack trace has been logged.
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, error ->
            val stack = error.stackTraceToString()
            DebugLog.w("CRASH java thread=${thread.name}: ${stack.take(1500)}")
            previous?.uncaughtException(thread, error)
        }
        DebugLog.w(
            "App start v${BuildConfig.VERSION_NAME} sdk=${Build.VERSION.SDK_INT} " +
                "abi=${Build.SUPPORTED_ABIS.firstOrNull()} ${Build.MANUFACTURER} ${Build.MODEL}",
        )
        // Прошлое подключение оборвалось аварийно.
        if (DebugLog.previousRunCrashed()) {
            // Clears the connecting mark before the error status is set for the earlier failure.
            DebugLog.markConnecting(false)
            DebugLog.w("Прошлое подключение оборвалось аварийно (приложение было закрыто системой или ядром)")
            VpnState.set(
                VpnStatus.Error(
                    "Прошлое подключение закрыло приложение. Нажмите «Скопировать лог» и пришлите разработчику.",
                ),
            )
        }
        VpnWidget.follow(this)
        try {
            val base = filesDir.apply { mkdirs() }
            // Falls back to internal files storage when getExternalFilesDir returns null.
            val work = File(getExternalFilesDir(null) ?: base, "work").apply { mkdirs() }
            val temp = File(cacheDir, "box").apply { mkdirs() }
            Libbox.setup(
                SetupOptions().apply {
                    basePath = base.path
                    workingPath = work.path
                    tempPath = temp.path
                    // True only on API levels below 28.
                    fixAndroidStack = Build.VERSION.SDK_INT < Build.VERSION_CODES.P
                },
            )
        } catch (e: Throwable) {
            // Any Throwable, errors included, becomes an error status instead of stopping startup.
            VpnState.set(VpnStatus.Error("Не удалось инициализировать ядро: ${e.message}"))
        }
    }

    companion object {
        /**
         * Reading this before onCreate has run throws, because the property is lateinit.
         */
        lateinit var instance: App
            private set
    }
}
