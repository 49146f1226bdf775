package com.priratra.priratra_app

import android.app.AlarmManager
import android.appwidget.AppWidgetManager
import com.priratra.priratra_app.widgets.ChefWidget
import com.priratra.priratra_app.widgets.WidgetStore
import com.priratra.start.HomeScreen
import com.priratra.stubs.ChefSummaryServer
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Jobs 13 and 14: the lead widget fetches its summary from the server, also on its alarm. */
@RunWith(RobolectricTestRunner::class)
class ChefTest {
    private lateinit var activity: MainActivity
    private lateinit var server: HttpServer
    private val alarms get() = shadowOf(activity.getSystemService(AlarmManager::class.java))

    private fun send(method: String, arguments: Any?) =
        HomeScreen.send(activity.flutterEngine!!.dartExecutor.binaryMessenger, method, arguments)

    @Before
    fun start() {
        val data = File.createTempFile("chef", ".json").apply { deleteOnExit() }
        data.writeText("""{"currency": "EUR",
            "users": [{"token": "lead-1", "lead": true}, {"token": "cook-1", "lead": false}],
            "staff": [
              {"shiftStart": "08:00", "checkIn": "07:55", "state": "working"},
              {"shiftStart": "09:00", "checkIn": "09:20", "state": "driving"},
              {"shiftStart": "10:00", "checkIn": null, "state": "off"},
              {"shiftStart": "08:00", "state": "sick"},
              {"shiftStart": null, "checkIn": "11:00", "state": "break"}],
            "orders": [{"amount": 1200, "state": "done"}, {"amount": 45.5, "state": "new"},
              {"amount": 300, "state": "cancelled"}],
            "approvals": [{"status": "open"}, {"status": "approved"}],
            "alarms": [{"resolved": false}, {"resolved": true}]}""")
        server = ChefSummaryServer.start(data)
        System.setProperty("priratra.chef.base", "http://127.0.0.1:${server.address.port}")
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    @After
    fun stop() {
        server.stop(0)
        System.clearProperty("priratra.chef.base")
    }

    @Test
    fun updateFetchesTheSummaryAndShowsIt() {
        val id = HomeScreen.place(ChefWidget::class.java)
        send("updateChefToken", "lead-1")
        HomeScreen.update(ChefWidget::class.java)
        val cache = WidgetStore.chef(activity)!!
        assertEquals(true, cache.getBoolean("lead"))
        assertTrue(System.currentTimeMillis() - cache.getLong("updatedAt") < 60_000)
        assertEquals(mapOf("ch_main" to "1.246 €", "ch_main_label" to "Umsatz heute",
            "ch_fahrer" to "🚚 1 Fahrer unterwegs", "ch_spaet" to "⏱ 1 verspätet · ⚠ 1",
            "ch_freigaben" to "✓ 1 Freigaben offen", "ch_dienst" to "👥 3 im Dienst",
            "ch_foot" to "1 nicht eingecheckt · 1 krank · 1 neue Bestellungen",
            "ch_stand" to "Stand " + SimpleDateFormat("HH:mm", Locale.GERMAN).format(Date(cache.getLong("updatedAt")))),
            HomeScreen.texts(id))
    }

    @Test
    fun noTokenNoLeadOrRefusalLeavesTheCache() {
        val id = HomeScreen.place(ChefWidget::class.java)
        assertNull(WidgetStore.chef(activity))
        send("updateChefData", mapOf("lead" to false))
        send("updateChefToken", "lead-1")
        HomeScreen.update(ChefWidget::class.java)
        assertEquals("""{"lead":false}""", WidgetStore.chef(activity).toString())
        for (token in listOf("cook-1", "unknown")) {
            send("updateChefData", mapOf("lead" to true, "imDienst" to 7))
            send("updateChefToken", token)
            HomeScreen.update(ChefWidget::class.java)
            assertEquals(token, """{"lead":true,"imDienst":7}""", WidgetStore.chef(activity).toString())
        }
        assertEquals("👥 7 im Dienst", HomeScreen.texts(id)["ch_dienst"])
    }

    @Test
    fun alarmRefreshesWhileALeadWidgetIsPlaced() {
        assertTrue(alarms.scheduledAlarms.isEmpty())
        val id = HomeScreen.place(ChefWidget::class.java)
        val alarm = alarms.scheduledAlarms.single()
        assertEquals(AlarmManager.ELAPSED_REALTIME to 900_000L, alarm.type to alarm.interval)
        send("updateChefToken", "lead-1")
        alarm.operation!!.send()
        HomeScreen.settle()
        assertEquals("👥 3 im Dienst", HomeScreen.texts(id)["ch_dienst"])
        HomeScreen.broadcast(ChefWidget::class.java, AppWidgetManager.ACTION_APPWIDGET_DISABLED)
        assertTrue(alarms.scheduledAlarms.isEmpty())
    }
}
