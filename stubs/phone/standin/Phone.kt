/*
 * STAND-IN for the phone's side that Robolectric, the host here, leaves out: it points the app at
 * the stand-in server (the obvirio.api.base setting and trust in its certificate) and starts the
 * services that the app asked Android to start, as the system would, destroying a service that
 * stopped itself.
 */
package standin

import android.app.Application
import android.app.Service
import androidx.test.core.app.ApplicationProvider
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

object Phone {
    private val shared by lazy { StandInServer() }

    /** The stand-in server of this test run, with the app pointed at it. */
    val server: StandInServer
        get() = shared.also {
            System.setProperty("obvirio.api.base", it.base)
            it.trustOnThisJvm()
        }

    private var app: Application? = null
    private val running = HashMap<String, ServiceController<out Service>>()
    private var startId = 0

    /** Delivers every start the app asked for; returns the services that are running after it. */
    fun runRequestedServices(): List<Service> {
        val ctx = ApplicationProvider.getApplicationContext<Application>()
        if (ctx !== app) { app = ctx; running.clear() }
        while (true) {
            val intent = shadowOf(ctx).nextStartedService ?: break
            val name = intent.component!!.className
            @Suppress("UNCHECKED_CAST")
            val c = running.getOrPut(name) { Robolectric.buildService(Class.forName(name) as Class<Service>, intent).create() }
            c.withIntent(intent).startCommand(0, ++startId)
        }
        running.entries.removeAll { (_, c) ->
            shadowOf(c.get()).isStoppedBySelf.also { stopped -> if (stopped) c.destroy() }
        }
        return running.values.map { it.get() }
    }
}
