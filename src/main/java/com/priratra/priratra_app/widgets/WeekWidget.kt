/*
 * Renders a home-screen widget with the week's worked total against its target, plus a bar chart
 * drawn into a bitmap. The weekly JSON is read once per render call. Today's date is formatted
 * once and compared with each day's date string to highlight the current day. chart scales all
 * bars to a shared maximum of at least eight hours. It reserves a strip at the bottom for weekday
 * labels.
 */
package com.priratra.priratra_app.widgets

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.widget.RemoteViews
import com.priratra.app.R
import org.json.JSONArray
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.max

/** Wochen-Widget: Wochenübersicht als selbstgezeichnetes Balken-Diagramm. */
class WeekWidget : AppWidgetProvider() {

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) =
        render(context, appWidgetManager, appWidgetIds)

    companion object {
        // Labels are picked by slot position 0–6, not derived from each day's date.
        private val DAYS = arrayOf("Mo", "Di", "Mi", "Do", "Fr", "Sa", "So")

        fun render(ctx: Context, mgr: AppWidgetManager, ids: IntArray) {
            val w = WidgetStore.weekly(ctx)
            // The yyyy-MM-dd form must match the date strings in the days array, or no bar is
            // highlighted.
            val today = SimpleDateFormat("yyyy-MM-dd", Locale.GERMAN).format(Date())
            for (id in ids) {
                val v = RemoteViews(ctx.packageName, R.layout.widget_week)
                if (w == null) {
                    v.setTextViewText(R.id.wk_title, "Diese Woche")
                    v.setTextViewText(R.id.wk_sum, "Bitte in der App anmelden")
                    v.setOnClickPendingIntent(R.id.wk_root, WidgetStore.openApp(ctx, null, 3))
                    mgr.updateAppWidget(id, v); continue
                }
                val days = w.optJSONArray("days")
                val worked = w.optInt("totalWorked", 0)
                val target = w.optInt("totalTarget", 0)
                v.setTextViewText(R.id.wk_title, "Diese Woche")
                v.setTextViewText(R.id.wk_sum,
                    "${WidgetStore.hm(worked)} von ${WidgetStore.hm(target)}" +
                    if (target > 0) " · ${(worked * 100 / target).coerceAtMost(999)} %" else "")
                v.setImageViewBitmap(R.id.wk_chart, chart(ctx, days, today))
                v.setOnClickPendingIntent(R.id.wk_root, WidgetStore.openApp(ctx, null, 3))
                mgr.updateAppWidget(id, v)
            }
        }

        private fun chart(ctx: Context, days: JSONArray?, today: String): Bitmap {
            val dp = ctx.resources.displayMetrics.density
            val wPx = (300 * dp).toInt()
            val hPx = (96 * dp).toInt()
            val bmp = Bitmap.createBitmap(wPx, hPx, Bitmap.Config.ARGB_8888)
            val c = Canvas(bmp)
            val pad = 10 * dp
            // Seven bars share the width with eight equal gaps, one before each bar and one after
            // the last. At density 1 this gives (300 − 80) / 7 ≈ 31.4 px per bar.
            val barW = (wPx - pad * 8) / 7
            val labelH = 22 * dp
            // The bottom 22dp stays free for the day labels, so bars grow upward from chartH.
            val chartH = hPx - labelH
            // The scale starts at 480 minutes, so short days don't fill the chart. It is raised to
            // the largest worked or target value among the first seven days. A 600-minute day
            // makes a 480-minute target bar 80 % of chartH.
            var maxMin = 8f * 60f
            if (days != null) for (i in 0 until minOf(days.length(), 7)) {
                val d = days.optJSONObject(i) ?: continue
                maxMin = max(maxMin, max(d.optInt("workedMinutes").toFloat(), d.optInt("targetMinutes").toFloat()))
            }
            val soll = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0x22006B66 }
            val gut = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFF006B66.toInt() }
            val heute = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFF83D979.toInt() }
            val txt = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = 0xFF64748B.toInt(); textSize = 11 * dp; textAlign = Paint.Align.CENTER
            }
            val txtB = Paint(txt).apply { color = 0xFF006B66.toInt(); typeface = Typeface.DEFAULT_BOLD }
            // All seven slots are always drawn. Missing day objects count as zero minutes, and
            // their null date never matches today.
            for (i in 0 until 7) {
                val d = days?.optJSONObject(i)
                val wm = d?.optInt("workedMinutes") ?: 0
                val tm = d?.optInt("targetMinutes") ?: 0
                val date = d?.optString("date")
                val isToday = date == today
                val x = pad + i * (barW + pad)
                val hSoll = if (tm > 0) tm * chartH / maxMin else 0f
                val hWork = if (wm > 0) wm * chartH / maxMin else 0f
                // The target bar is drawn first, so the worked bar overlaps it from the same
                // baseline.
                if (hSoll > 0f) c.drawRoundRect(RectF(x, chartH - hSoll, x + barW, chartH), 6 * dp, 6 * dp, soll)
                if (hWork > 0f) c.drawRoundRect(RectF(x, chartH - hWork, x + barW, chartH), 6 * dp, 6 * dp,
                    if (isToday) heute else gut)
                else if (tm == 0 && !isToday) c.drawRoundRect(RectF(x, chartH - 3 * dp, x + barW, chartH), 2 * dp, 2 * dp, soll)
                // The text is centred on the bar because the paint aligns to CENTER, and its
                // baseline sits 6dp above the bitmap's bottom.
                c.drawText(DAYS[i], x + barW / 2, hPx - 6 * dp, if (isToday) txtB else txt)
            }
            return bmp
        }
    }
}
