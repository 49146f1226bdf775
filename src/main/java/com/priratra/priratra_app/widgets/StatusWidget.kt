/*
 * Renders a home-screen widget that shows the user's current clock-in state, today's worked time
 * against a daily target, and the month's overtime. The status and employee JSON are read once
 * from WidgetStore. The same views are then filled for every widget id. With no status it shows a
 * sign-in prompt. Otherwise a running chronometer replaces the static time while the user is
 * checked in and not on break.
 */
package com.priratra.priratra_app.widgets

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.os.SystemClock
import android.view.View
import android.widget.RemoteViews
import com.priratra.app.R
import org.json.JSONObject

/** Status-Widget: Stempel-Zustand + Fortschritt + laufender Timer. */
class StatusWidget : AppWidgetProvider() {

    /**
     * Delegates to the companion render, which can also be called without a provider instance.
     */
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) =
        render(context, appWidgetManager, appWidgetIds)

    companion object {
        fun render(ctx: Context, mgr: AppWidgetManager, ids: IntArray) {
            val st = WidgetStore.status(ctx)
            val emp = WidgetStore.employee(ctx)
            for (id in ids) {
                val v = RemoteViews(ctx.packageName, R.layout.widget_status)
                // Without stored status each widget gets the placeholder layout, and continue
                // skips the status rendering below.
                if (st == null) {
                    v.setTextViewText(R.id.ws_state, "PRIRATRA")
                    v.setViewVisibility(R.id.ws_timer, View.GONE)
                    v.setTextViewText(R.id.ws_time, "—")
                    v.setTextViewText(R.id.ws_shift, "Bitte in der App anmelden")
                    v.setViewVisibility(R.id.ws_progress, View.GONE)
                    v.setTextViewText(R.id.ws_foot, "")
                    v.setOnClickPendingIntent(R.id.ws_root, WidgetStore.openApp(ctx))
                    mgr.updateAppWidget(id, v); continue
                }

                val checked = st.optBoolean("checkedIn", false)
                val onBreak = st.optBoolean("isOnBreak", false)
                val work = st.optInt("workMinutes", 0)
                // A missing, zero or negative target falls back to 480 minutes, so the progress
                // bar always gets a positive maximum.
                val target = st.optInt("targetMinutesToday", 8 * 60).let { if (it > 0) it else 8 * 60 }
                val otMonth = st.optInt("overtimeMinutesMonth", 0)
                val sStart = WidgetStore.optStr(st, "shiftStart")
                val sEnd = WidgetStore.optStr(st, "shiftEnd")
                // The department from the status wins, and the employee record's department is
                // used only when the status has none.
                val dept = WidgetStore.optStr(st, "departmentName") ?: WidgetStore.optStr(emp, "department")
                val who = listOfNotNull(WidgetStore.optStr(emp, "firstName")).joinToString(" ")

                v.setTextViewText(R.id.ws_state, if (onBreak) "PAUSE" else if (checked) "EINGECHECKT" else "AUSGECHECKT")
                v.setInt(R.id.ws_dot, "setColorFilter",
                    if (onBreak) 0xFFF59E0B.toInt() else if (checked) 0xFF83D979.toInt() else 0x66FFFFFF)
                // A blank name becomes null and is dropped, so with no name only the department
                // shows; with neither the text is empty.
                v.setTextViewText(R.id.ws_dept, listOfNotNull(who.ifBlank { null }, dept).joinToString(" · "))

                if (checked && !onBreak) {
                    v.setViewVisibility(R.id.ws_timer, View.VISIBLE)
                    v.setViewVisibility(R.id.ws_time, View.GONE)
                    // The chronometer base is moved back by the worked minutes, so it starts at
                    // that total and keeps counting. With work=90 the base is 5,400,000 ms earlier
                    // and the display starts at 1:30:00.
                    v.setChronometer(R.id.ws_timer, SystemClock.elapsedRealtime() - work * 60_000L, null, true)
                } else {
                    v.setViewVisibility(R.id.ws_timer, View.GONE)
                    v.setViewVisibility(R.id.ws_time, View.VISIBLE)
                    v.setTextViewText(R.id.ws_time, WidgetStore.hm(work))
                }
                // A shift range is shown only when both start and end exist.
                v.setTextViewText(R.id.ws_shift,
                    if (sStart != null && sEnd != null) "Dienst $sStart – $sEnd"
                    else if (checked) "Heute gearbeitet" else "Kein Dienst geplant")
                v.setViewVisibility(R.id.ws_progress, View.VISIBLE)
                // Progress is capped at the target, so work=540 with target=480 shows a full bar
                // while the footer still reports 9 hours.
                v.setProgressBar(R.id.ws_progress, target, work.coerceAtMost(target), false)
                v.setTextViewText(R.id.ws_foot,
                    "${WidgetStore.hm(work)} von ${WidgetStore.hm(target)} · Überstunden Monat ${WidgetStore.signedHm(otMonth)}")

                // Tap → App über den Check-in-Link öffnen
                v.setOnClickPendingIntent(R.id.ws_root, WidgetStore.openApp(ctx, "priratra://checkin", 1))
                mgr.updateAppWidget(id, v)
            }
        }
    }
}
