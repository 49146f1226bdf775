// The phone's part for the start and the tests: Robolectric stands in for the device and its
// home screen; this places widgets as a launcher does, plays the Dart side on the stand-in
// messenger, and reads what a placed widget shows. No app logic lives here.
package com.priratra.start

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

object HomeScreen {
    const val CHANNEL = "com.priratra.app/widget"
    private var nextId = 100

    private val app get() = RuntimeEnvironment.getApplication()
    private val manager: AppWidgetManager get() = AppWidgetManager.getInstance(app)

    /** Binds a new widget id to the provider, then sends what a launcher sends on placing it. */
    fun place(cls: Class<out AppWidgetProvider>): Int {
        val first = ids(cls).isEmpty()
        val id = nextId++
        shadowOf(manager).bindAppWidgetId(id, ComponentName(app, cls))
        if (first) broadcast(cls, AppWidgetManager.ACTION_APPWIDGET_ENABLED)
        update(cls)
        return id
    }

    fun ids(cls: Class<out AppWidgetProvider>): IntArray = manager.getAppWidgetIds(ComponentName(app, cls))

    /** The APPWIDGET_UPDATE broadcast to the provider's receiver, as the home screen sends it. */
    fun update(cls: Class<out AppWidgetProvider>) = broadcast(cls, AppWidgetManager.ACTION_APPWIDGET_UPDATE)

    fun broadcast(cls: Class<out AppWidgetProvider>, action: String) {
        // Robolectric also hands an explicit broadcast to every receiver whose filter takes its
        // action; data that no filter takes keeps it to this provider alone, as on a phone.
        app.sendBroadcast(
            Intent(action, Uri.parse("widget:" + cls.name)).setComponent(ComponentName(app, cls))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids(cls)),
        )
        settle()
    }

    /** Runs what is due on the main thread and waits for the widgets' worker threads. */
    fun settle() {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.getAllStackTraces().keys.filter { it.name == "chef-widget" }.forEach { it.join(20_000) }
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun view(id: Int): View = shadowOf(manager).getViewFor(id)

    /** The texts the widget shows, by view id name, in layout order. */
    fun texts(id: Int): Map<String, String> {
        val out = LinkedHashMap<String, String>()
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotEmpty() && v.id != View.NO_ID) {
                out[v.resources.getResourceEntryName(v.id)] = v.text.toString().replace('\u00a0', ' ')
            }
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(view(id))
        return out
    }

    /** Sends one call as the Dart side does and gives its reply in words. */
    fun send(messenger: BinaryMessenger, method: String, arguments: Any?): String {
        var reply = "no reply"
        messenger.send(CHANNEL, MethodCall(method, arguments), object : MethodChannel.Result {
            override fun success(result: Any?) { reply = "success: $result" }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                reply = "error $errorCode: $errorMessage"
            }
            override fun notImplemented() { reply = "not implemented" }
        })
        settle()
        return reply
    }
}
