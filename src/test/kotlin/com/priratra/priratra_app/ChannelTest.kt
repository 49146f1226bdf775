package com.priratra.priratra_app

import android.app.AlarmManager
import android.appwidget.AppWidgetManager
import android.content.Context
import com.priratra.priratra_app.widgets.ChefWidget
import com.priratra.priratra_app.widgets.StatusWidget
import com.priratra.priratra_app.widgets.WidgetStore
import com.priratra.start.HomeScreen
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Jobs 1-8: the widget channel that MainActivity serves to the Dart side. */
@RunWith(RobolectricTestRunner::class)
class ChannelTest {
    private lateinit var activity: MainActivity
    private val prefs get() = activity.getSharedPreferences("priratra_widgets", Context.MODE_PRIVATE)

    private fun send(method: String, arguments: Any? = null) =
        HomeScreen.send(activity.flutterEngine!!.dartExecutor.binaryMessenger, method, arguments)

    @Before
    fun start() {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    @Test
    fun updateWidgetDataStoresJsonAndRedraws() {
        val status = HomeScreen.place(StatusWidget::class.java)
        val reply = send("updateWidgetData", mapOf(
            "widget_status" to mapOf("checkedIn" to false, "workMinutes" to 125, "shiftStart" to null),
            "widget_shifts" to listOf(mapOf("date" to "2026-01-02")),
        ))
        assertEquals("success: true", reply)
        assertEquals(JSONArray("""[{"date":"2026-01-02"}]""").toString(), prefs.getString("widget_shifts", null))
        assertTrue(WidgetStore.status(activity)!!.isNull("shiftStart"))
        assertTrue(WidgetStore.lastUpdate(activity) > 0)
        assertEquals("AUSGECHECKT", HomeScreen.texts(status)["ws_state"])
        // A non-map argument counts as an empty map.
        assertEquals("success: true", send("updateWidgetData", "nope"))
        assertEquals(setOf("widget_status", "widget_shifts", "widget_last_update"), prefs.all.keys)
    }

    @Test
    fun clearWidgetDataEmptiesTheStoreAndShowsTheSignInPrompt() {
        val status = HomeScreen.place(StatusWidget::class.java)
        send("updateStatusData", mapOf("checkedIn" to true))
        assertEquals("success: true", send("clearWidgetData"))
        assertTrue(prefs.all.isEmpty())
        assertEquals("Bitte in der App anmelden", HomeScreen.texts(status)["ws_shift"])
    }

    @Test
    fun tokensAreStoredRawWithoutRedraw() {
        val status = HomeScreen.place(StatusWidget::class.java)
        WidgetStore.put(activity, "widget_status", mapOf("checkedIn" to false))
        assertEquals("success: true", send("updateAuthToken", "abc"))
        assertEquals("abc", prefs.getString("priratra_auth_token", null))
        assertEquals("PRIRATRA", HomeScreen.texts(status)["ws_state"])
        assertEquals("success: true", send("updateChefToken", "chef-1"))
        assertEquals("chef-1", WidgetStore.chefToken(activity))
        send("updateChefToken", 42)
        assertNull(WidgetStore.chefToken(activity))
    }

    @Test
    fun statusAndChefDataAreStoredAndTheirWidgetsRedrawn() {
        val status = HomeScreen.place(StatusWidget::class.java)
        assertEquals("success: true", send("updateStatusData", mapOf("checkedIn" to false, "workMinutes" to 30)))
        assertEquals("0:30", HomeScreen.texts(status)["ws_time"])
        val chef = HomeScreen.place(ChefWidget::class.java)
        HomeScreen.broadcast(ChefWidget::class.java, AppWidgetManager.ACTION_APPWIDGET_DISABLED)
        assertEquals("success: true", send("updateChefData", mapOf("lead" to false)))
        assertEquals(1, shadowOf(activity.getSystemService(AlarmManager::class.java)).scheduledAlarms.size)
        assertEquals(false, WidgetStore.chef(activity)!!.getBoolean("lead"))
        assertEquals("Nur für Leitung", HomeScreen.texts(chef)["ch_msg"])
    }

    @Test
    fun reloadsRedrawFromTheStore() {
        val status = HomeScreen.place(StatusWidget::class.java)
        for (method in listOf("reloadWidgets", "reloadTimerWidget", "reloadStatusWidget")) {
            send("clearWidgetData")
            WidgetStore.put(activity, "widget_status", mapOf("isOnBreak" to true))
            assertEquals("success: true", send(method))
            assertEquals(method, "PAUSE", HomeScreen.texts(status)["ws_state"])
        }
        assertEquals("success: true", send("reloadWeekWidget"))
        assertEquals("success: true", send("reloadShiftWidget"))
    }

    @Test
    fun unknownMethodsAndFailuresGetOneReply() {
        assertEquals("not implemented", send("openCamera"))
        // org.json refuses NaN, so the store throws inside the handler.
        val reply = send("updateStatusData", mapOf("workMinutes" to Double.NaN))
        assertTrue(reply, reply.startsWith("error WIDGET: "))
    }
}
