/*
 * Shows up to four cached upcoming duties and absences and makes no network request of its own.
 * render filters the cached array once to entries dated today or later and sorts them. It then
 * fills the same four fixed rows for every widget instance, hides unused rows and shows a hint
 * when the cache is missing or nothing is upcoming.
 */
package com.priratra.priratra_app.widgets

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.view.View
import android.widget.RemoteViews
import com.priratra.app.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONObject

/**
 * Nächste Dienste — reine Darstellung der lokal gecachten Dienste, kein
 * eigener Abruf. Abwesenheiten zeigen statt der Uhrzeit den Artnamen.
 */
class ShiftWidget : AppWidgetProvider() {

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        render(context, appWidgetManager, appWidgetIds)
    }

    companion object {
        /**
         * The four id arrays are parallel: index i of each addresses the row, day, time and
         * department views of slot i.
         */
        private val ROWS = intArrayOf(R.id.sh_row1, R.id.sh_row2, R.id.sh_row3, R.id.sh_row4)
        private val DAYS = intArrayOf(R.id.sh_day1, R.id.sh_day2, R.id.sh_day3, R.id.sh_day4)
        private val TIMES = intArrayOf(R.id.sh_time1, R.id.sh_time2, R.id.sh_time3, R.id.sh_time4)
        private val DEPTS = intArrayOf(R.id.sh_dept1, R.id.sh_dept2, R.id.sh_dept3, R.id.sh_dept4)
        private val TYPE_LABEL = mapOf(
            "URLAUB" to "Urlaub",
            "KRANKENSTAND" to "Krankenstand",
            "FREI" to "Frei",
            "ZEITAUSGLEICH" to "Zeitausgleich",
            "FEIERTAG" to "Feiertag",
            "SCHULE" to "Schule",
        )

        fun render(ctx: Context, mgr: AppWidgetManager, ids: IntArray) {
            val cached = WidgetStore.shifts(ctx)
            val today = SimpleDateFormat("yyyy-MM-dd", Locale.GERMAN).format(Date())
            val upcoming = mutableListOf<JSONObject>()
            if (cached != null) {
                for (i in 0 until cached.length()) {
                    val s = cached.optJSONObject(i) ?: continue
                    // Dates compare as yyyy-MM-dd strings, so lexical order is calendar order; an
                    // entry without a date yields an empty string and is dropped.
                    if (s.optString("date") >= today) upcoming.add(s)
                }
            }
            // Sorts by date, then by start; an entry without a start sorts ahead of timed entries
            // on the same day.
            upcoming.sortBy { it.optString("date") + (WidgetStore.optStr(it, "start") ?: "") }

            for (id in ids) {
                val v = RemoteViews(ctx.packageName, R.layout.widget_shift)
                v.setTextViewText(R.id.sh_title, "Nächste Dienste")

                // A null cache gets a login hint, while a cache holding only past entries gets the
                // empty-plan text.
                if (cached == null) {
                    v.setTextViewText(R.id.sh_empty, "Bitte in der App anmelden")
                    v.setViewVisibility(R.id.sh_empty, View.VISIBLE)
                } else if (upcoming.isEmpty()) {
                    v.setTextViewText(R.id.sh_empty, "Keine Dienste geplant")
                    v.setViewVisibility(R.id.sh_empty, View.VISIBLE)
                } else {
                    v.setViewVisibility(R.id.sh_empty, View.GONE)
                }

                // Entries beyond the fourth are not shown, and unused slots are hidden.
                for (i in 0 until 4) {
                    val s = upcoming.getOrNull(i)
                    if (s == null) {
                        v.setViewVisibility(ROWS[i], View.GONE)
                        continue
                    }
                    v.setViewVisibility(ROWS[i], View.VISIBLE)
                    val type = s.optString("entryType", "SHIFT")
                    val start = WidgetStore.optStr(s, "start")
                    val end = WidgetStore.optStr(s, "end")
                    v.setTextViewText(DAYS[i], WidgetStore.dayLabel(s.optString("date")))
                    // A known absence type shows its label instead of times. SHIFT, a missing
                    // entryType or an unknown type shows start – end when both exist, and
                    // otherwise ganztags.
                    val time = if (type != "SHIFT" && TYPE_LABEL.containsKey(type)) {
                        TYPE_LABEL[type]!!
                    } else if (start != null && end != null) {
                        "$start – $end"
                    } else {
                        "ganztags"
                    }
                    v.setTextViewText(TIMES[i], time)
                    // The department falls back to the note, then to an empty text.
                    v.setTextViewText(DEPTS[i], WidgetStore.optStr(s, "department") ?: WidgetStore.optStr(s, "note") ?: "")
                    // Heute: Uhrzeit farblich hervorgehoben.
                    val isToday = s.optString("date") == today
                    v.setTextColor(
                        TIMES[i],
                        if (isToday) 0xFF006B66.toInt() else 0xFF0F172A.toInt(),
                    )
                }
                v.setOnClickPendingIntent(
                    R.id.sh_root,
                    WidgetStore.openApp(ctx, null, 2),
                )
                mgr.updateAppWidget(id, v)
            }
        }
    }
}
