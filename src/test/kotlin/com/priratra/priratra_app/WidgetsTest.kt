package com.priratra.priratra_app

import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.priratra.app.R
import com.priratra.priratra_app.widgets.ChefWidget
import com.priratra.priratra_app.widgets.ShiftWidget
import com.priratra.priratra_app.widgets.StatusWidget
import com.priratra.priratra_app.widgets.WeekWidget
import com.priratra.priratra_app.widgets.WidgetStore
import com.priratra.start.HomeScreen
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** Jobs 9-12: what each placed widget shows, drawn from the shared store; a tap opens the app. */
@RunWith(RobolectricTestRunner::class)
class WidgetsTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun day(offset: Int) =
        SimpleDateFormat("yyyy-MM-dd", Locale.GERMAN).format(Date(System.currentTimeMillis() + offset * 86_400_000L))

    private fun showStatus(status: Map<String, Any?>?): Map<String, String> {
        WidgetStore.put(app, "widget_status", status)
        WidgetStore.refreshStatus(app)
        return HomeScreen.texts(HomeScreen.ids(StatusWidget::class.java)[0])
    }

    @Test
    fun statusShowsTheStampStateAndProgress() {
        val id = HomeScreen.place(StatusWidget::class.java)
        assertEquals(mapOf("ws_state" to "PRIRATRA", "ws_time" to "—", "ws_shift" to "Bitte in der App anmelden"),
            HomeScreen.texts(id))
        WidgetStore.put(app, "widget_employee", mapOf("firstName" to "Mara", "department" to "Service"))
        val checkedIn = mapOf("checkedIn" to true, "workMinutes" to 90, "targetMinutesToday" to 0,
            "overtimeMinutesMonth" to -75, "shiftStart" to "08:00", "shiftEnd" to "16:30")
        assertEquals(mapOf("ws_state" to "EINGECHECKT", "ws_dept" to "Mara · Service", "ws_timer" to "1:30:00",
            "ws_shift" to "Dienst 08:00 – 16:30", "ws_foot" to "1:30 von 8:00 · Überstunden Monat −1:15"),
            showStatus(checkedIn))
        // A missing target falls back to 8 hours; the bar stops at it.
        val bar = HomeScreen.view(id).findViewById<ProgressBar>(R.id.ws_progress)
        assertEquals(480 to 90, bar.max to bar.progress)
        val onBreak = showStatus(checkedIn + mapOf("isOnBreak" to true, "workMinutes" to 540, "shiftStart" to null))
        assertEquals(listOf("PAUSE", "9:00", "Heute gearbeitet"), listOf(onBreak["ws_state"], onBreak["ws_time"], onBreak["ws_shift"]))
        assertEquals(480, bar.progress)
        val out = showStatus(mapOf("departmentName" to "Küche", "overtimeMinutesMonth" to 30))
        assertEquals(listOf("AUSGECHECKT", "Mara · Küche", "Kein Dienst geplant", "0:00 von 8:00 · Überstunden Monat +0:30"),
            listOf(out["ws_state"], out["ws_dept"], out["ws_shift"], out["ws_foot"]))
    }

    @Test
    fun shiftsShowTheNextFourFromToday() {
        val id = HomeScreen.place(ShiftWidget::class.java)
        assertEquals("Bitte in der App anmelden", HomeScreen.texts(id)["sh_empty"])
        WidgetStore.put(app, "widget_shifts", listOf(
            mapOf("date" to day(5), "start" to "09:00", "end" to "17:00"),
            mapOf("date" to day(3), "entryType" to "SHIFT", "note" to "Inventur"),
            mapOf("date" to day(-1), "start" to "08:00", "end" to "12:00"),
            mapOf("date" to day(1), "entryType" to "URLAUB", "start" to "08:00", "end" to "12:00"),
            mapOf("date" to day(0), "start" to "10:00", "end" to "18:00", "department" to "Küche", "note" to "x"),
            mapOf("date" to day(0), "start" to "06:00", "end" to "09:00"),
        ))
        WidgetStore.refreshShift(app)
        val date3 = SimpleDateFormat("dd.MM.", Locale.GERMAN).format(Date(System.currentTimeMillis() + 3 * 86_400_000L))
        val t = HomeScreen.texts(id)
        assertEquals(listOf("Nächste Dienste", "Heute", "06:00 – 09:00", "Heute", "10:00 – 18:00", "Küche",
            "Morgen", "Urlaub", "ganztags", "Inventur"),
            (t - "sh_day4").values.toList())
        assertEquals(true, t.getValue("sh_day4").endsWith(" $date3"))
        assertEquals(0xFF006B66.toInt(), HomeScreen.view(id).findViewById<TextView>(R.id.sh_time1).currentTextColor)
        WidgetStore.put(app, "widget_shifts", listOf(mapOf("date" to day(-2))))
        WidgetStore.refreshShift(app)
        assertEquals(mapOf("sh_title" to "Nächste Dienste", "sh_empty" to "Keine Dienste geplant"), HomeScreen.texts(id))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun weekShowsTheSumAndDrawsTheChart() {
        val id = HomeScreen.place(WeekWidget::class.java)
        assertEquals("Bitte in der App anmelden", HomeScreen.texts(id)["wk_sum"])
        WidgetStore.put(app, "widget_weekly", mapOf("totalWorked" to 1230, "totalTarget" to 2400, "days" to listOf(
            mapOf("date" to day(-1), "workedMinutes" to 600, "targetMinutes" to 480),
            mapOf("date" to day(0), "workedMinutes" to 240, "targetMinutes" to 480),
        )))
        WidgetStore.refreshWeek(app)
        assertEquals("20:30 von 40:00 · 51 %", HomeScreen.texts(id)["wk_sum"])
        val chart = (HomeScreen.view(id).findViewById<ImageView>(R.id.wk_chart).drawable as BitmapDrawable).bitmap
        // At density 1 each bar is 31 px wide after 10 px of padding; the bars end at y = 74, and the
        // scale is the largest worked or target value, 600 minutes.
        assertEquals(0xFF006B66.toInt(), chart.getPixel(25, 70))
        assertEquals(0xFF83D979.toInt(), chart.getPixel(67, 70))
        // Today's target of 480 of 600 minutes stands translucent up to y = 14.8.
        assertEquals(0x22, chart.getPixel(67, 20) ushr 24)
        assertEquals(0, chart.getPixel(67, 10))
        WidgetStore.put(app, "widget_weekly", mapOf("totalWorked" to 60))
        WidgetStore.refreshWeek(app)
        assertEquals("1:00 von 0:00", HomeScreen.texts(id)["wk_sum"])
        // A sum under an hour below zero keeps its sign.
        WidgetStore.put(app, "widget_weekly", mapOf("totalWorked" to -30))
        WidgetStore.refreshWeek(app)
        assertEquals("-0:30 von 0:00", HomeScreen.texts(id)["wk_sum"])
    }

    @Test
    fun chefShowsItsGatesAndFigures() {
        val id = HomeScreen.place(ChefWidget::class.java)
        assertEquals(mapOf("ch_main" to "—", "ch_msg" to "In der App anmelden"), HomeScreen.texts(id))
        WidgetStore.put(app, "widget_chef", mapOf("imDienst" to 3))
        WidgetStore.refreshChef(app)
        assertEquals(mapOf("ch_main" to "—", "ch_msg" to "Nur für Leitung"), HomeScreen.texts(id))
        val figures = mapOf("lead" to true, "imDienst" to 3, "eingeplant" to 5, "fahrerUnterwegs" to 1,
            "verspaetet" to 2, "alarme" to 1, "krank" to 1, "neueBestellungen" to 4, "updatedAt" to 1L)
        WidgetStore.put(app, "widget_chef", figures + mapOf("umsatzHeute" to 1234.56))
        WidgetStore.refreshChef(app)
        val stand = "Stand " + SimpleDateFormat("HH:mm", Locale.GERMAN).format(Date(1L))
        assertEquals(mapOf("ch_main" to "1.235 €", "ch_main_label" to "Umsatz heute",
            "ch_fahrer" to "🚚 1 Fahrer unterwegs", "ch_spaet" to "⏱ 2 verspätet · ⚠ 1",
            "ch_freigaben" to "✓ 0 Freigaben offen", "ch_dienst" to "👥 3 im Dienst",
            "ch_foot" to "0 nicht eingecheckt · 1 krank · 4 neue Bestellungen", "ch_stand" to stand),
            HomeScreen.texts(id))
        WidgetStore.put(app, "widget_chef", figures + mapOf("umsatzHeute" to 999.5, "alarme" to 0))
        WidgetStore.refreshChef(app)
        assertEquals(listOf("999,50 €", "⏱ 2 verspätet"), HomeScreen.texts(id).let { listOf(it["ch_main"], it["ch_spaet"]) })
        WidgetStore.put(app, "widget_chef", figures + mapOf("umsatzHeute" to null, "updatedAt" to 0))
        WidgetStore.refreshChef(app)
        val t = HomeScreen.texts(id)
        assertEquals(listOf("3 / 5", "im Dienst / eingeplant", null), listOf(t["ch_main"], t["ch_main_label"], t["ch_stand"]))
    }

    @Test
    fun tapOpensTheAppWithItsLink() {
        WidgetStore.put(app, "widget_status", mapOf("checkedIn" to true))
        val status = HomeScreen.place(StatusWidget::class.java)
        HomeScreen.view(status).performClick()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals("priratra://checkin", opened.dataString)
        assertEquals(MainActivity::class.java.name, app.packageManager.resolveActivity(opened, 0)!!.activityInfo.name)
        HomeScreen.view(HomeScreen.place(ShiftWidget::class.java)).performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }
}
