/*
 * Keeps a lead summary widget current: onUpdate first draws whatever summary is cached, then on a
 * background thread asks the server for a fresh one, stores it and redraws on success. A repeating
 * alarm resends the update broadcast about every 15 minutes, so this path repeats. The alarm is
 * set only while instances exist and is cancelled when the last one goes. render reads only the
 * cache.
 */
package com.priratra.priratra_app.widgets

import android.app.AlarmManager
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import android.view.View
import android.widget.RemoteViews
import com.priratra.app.R
import java.net.HttpURLConnection
import java.net.URL
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Currency
import java.util.Date
import java.util.Locale
import kotlin.concurrent.thread
import org.json.JSONObject

/**
 * Chefinformationen. Eigener kleiner Endpunkt, 15-Minuten-Intervall.
 * Nur für Leitung; sonstige Nutzer sehen einen sachlichen Hinweis.
 */
class ChefWidget : AppWidgetProvider() {

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        render(context, appWidgetManager, appWidgetIds)
        schedule(context)
        // goAsync keeps the broadcast alive after onUpdate returns; finish sits in the finally
        // block so it is released even when fetch throws.
        val pr = goAsync()
        thread(name = "chef-widget") {
            try {
                // Redraws only when fetch stored a new summary; on any failure the view from the
                // first render stays as it is.
                if (fetch(context)) render(context, appWidgetManager, appWidgetIds)
            } finally {
                pr.finish()
            }
        }
    }

    override fun onEnabled(context: Context) = schedule(context)

    override fun onDisabled(context: Context) = cancel(context)

    companion object {
        // The lead-summary server; the system property priratra.chef.base points it elsewhere.
        private val BASE get() = System.getProperty("priratra.chef.base", "https://priratra.example")
        private const val INTERVAL_MS = 15L * 60L * 1000L

        // The same request code and target are used on every call, so schedule and cancel address
        // one shared alarm, and FLAG_UPDATE_CURRENT refreshes the carried widget id list to the
        // instances present now.
        private fun alarmIntent(ctx: Context): PendingIntent {
            val intent = Intent(ctx, ChefWidget::class.java)
                .setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(
                    AppWidgetManager.EXTRA_APPWIDGET_IDS,
                    AppWidgetManager.getInstance(ctx)
                        .getAppWidgetIds(ComponentName(ctx, ChefWidget::class.java)),
                )
            return PendingIntent.getBroadcast(
                ctx, 4711, intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
            )
        }

        fun schedule(ctx: Context) {
            val mgr = AppWidgetManager.getInstance(ctx)
            if (mgr.getAppWidgetIds(ComponentName(ctx, ChefWidget::class.java)).isEmpty()) return
            val am = ctx.getSystemService(Context.ALARM_SERVICE) as? AlarmManager ?: return
            // A repeating alarm for an existing PendingIntent replaces the old one, so each
            // onUpdate restarts the countdown; ELAPSED_REALTIME alarms do not wake a sleeping
            // device.
            am.setInexactRepeating(
                AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + INTERVAL_MS,
                INTERVAL_MS,
                alarmIntent(ctx),
            )
        }

        fun cancel(ctx: Context) {
            (ctx.getSystemService(Context.ALARM_SERVICE) as? AlarmManager)?.cancel(alarmIntent(ctx))
        }

        fun fetch(ctx: Context): Boolean {
            val token = WidgetStore.chefToken(ctx) ?: return false
            // Keine Leitung laut Cache → gar nicht erst rufen.
            val cached = WidgetStore.chef(ctx)
            // A cache without the lead key counts as lead here, so only an explicit false skips
            // the call.
            if (cached != null && !cached.optBoolean("lead", true)) return false
            var conn: HttpURLConnection? = null
            return try {
                conn = URL("$BASE/api/widget/chef-summary").openConnection() as HttpURLConnection
                conn.connectTimeout = 10_000
                conn.readTimeout = 12_000
                conn.setRequestProperty("Authorization", "Widget $token")
                conn.setRequestProperty("Accept", "application/json")
                // A non-200 reply leaves the cache untouched; the finally block still disconnects.
                if (conn.responseCode != 200) return false
                val body = conn.inputStream.bufferedReader().use { it.readText() }
                // The body must be a JSON object, or the parse error lands in the catch. lead and
                // updatedAt are stamped locally, overwriting any server values, so every stored
                // summary passes the render gate and carries the fetch time.
                val json = JSONObject(body).apply {
                    put("lead", true)
                    put("updatedAt", System.currentTimeMillis())
                }
                WidgetStore.putString(ctx, WidgetStore.KEY_CHEF, json.toString())
                true
            } catch (_: Exception) {
                false
            } finally {
                conn?.disconnect()
            }
        }

        // An unknown currency code makes Currency.getInstance throw, and runCatching keeps the
        // German locale's euro. From 1000 on, decimals are dropped: 999.5 gives 999,50 € and
        // 1500.25 gives 1.500 €.
        private fun money(v: Double, cur: String): String {
            val nf = NumberFormat.getCurrencyInstance(Locale.GERMANY)
            runCatching { nf.currency = Currency.getInstance(cur) }
            nf.maximumFractionDigits = if (v >= 1000) 0 else 2
            return nf.format(v)
        }

        private fun stand(o: JSONObject): String {
            val t = o.optLong("updatedAt", 0L)
            // A missing or non-positive updatedAt yields an empty footer; otherwise the fetch time
            // shows as hours and minutes in the device time zone.
            if (t <= 0L) return ""
            return "Stand " + SimpleDateFormat("HH:mm", Locale.GERMAN).format(Date(t))
        }

        fun render(ctx: Context, mgr: AppWidgetManager, ids: IntArray) {
            val c = WidgetStore.chef(ctx)
            for (id in ids) {
                val v = RemoteViews(ctx.packageName, R.layout.widget_chef)
                v.setOnClickPendingIntent(
                    R.id.ch_root,
                    WidgetStore.openApp(ctx, "priratra://lagebild", 5),
                )

                // Here a missing lead reads as false, the reverse of fetch, so only summaries
                // stored with lead true reach the figure grid.
                val lead = c?.optBoolean("lead", false) ?: false
                val gate = when {
                    c == null -> "In der App anmelden"
                    !lead -> "Nur für Leitung"
                    else -> null
                }
                if (gate != null) {
                    v.setTextViewText(R.id.ch_main, "—")
                    v.setViewVisibility(R.id.ch_main_label, View.GONE)
                    v.setViewVisibility(R.id.ch_grid, View.GONE)
                    v.setViewVisibility(R.id.ch_msg, View.VISIBLE)
                    v.setTextViewText(R.id.ch_msg, gate)
                    v.setTextViewText(R.id.ch_stand, "")
                    mgr.updateAppWidget(id, v)
                    continue
                }
                c!!
                // Missing or non-numeric keys count as 0, so absent figures show 0 instead of
                // failing.
                fun n(k: String) = c.optInt(k, 0)
                v.setViewVisibility(R.id.ch_msg, View.GONE)
                v.setViewVisibility(R.id.ch_grid, View.VISIBLE)
                v.setViewVisibility(R.id.ch_main_label, View.VISIBLE)
                // Hauptzahl: Umsatz heute, sonst im Dienst vs. eingeplant.
                if (!c.isNull("umsatzHeute") && c.has("umsatzHeute")) {
                    // Reached only when umsatzHeute is present and not JSON null; otherwise the
                    // main figure is staff on duty over staff planned, e.g. 7 / 9.
                    v.setTextViewText(R.id.ch_main, money(c.optDouble("umsatzHeute", 0.0), c.optString("waehrung", "EUR")))
                    v.setTextViewText(R.id.ch_main_label, "Umsatz heute")
                } else {
                    v.setTextViewText(R.id.ch_main, "${n("imDienst")} / ${n("eingeplant")}")
                    v.setTextViewText(R.id.ch_main_label, "im Dienst / eingeplant")
                }
                v.setTextViewText(R.id.ch_fahrer, "🚚 ${n("fahrerUnterwegs")} Fahrer unterwegs")
                // The alarm count is appended only when positive: 2 late and 3 alarms give "⏱ 2
                // verspätet · ⚠ 3", and with 0 alarms just "⏱ 2 verspätet".
                val spaetTxt = "⏱ ${n("verspaetet")} verspätet" +
                    (if (n("alarme") > 0) " · ⚠ ${n("alarme")}" else "")
                v.setTextViewText(R.id.ch_spaet, spaetTxt)
                v.setTextViewText(R.id.ch_freigaben, "✓ ${n("freigabenOffen")} Freigaben offen")
                v.setTextViewText(R.id.ch_dienst, "👥 ${n("imDienst")} im Dienst")
                v.setTextViewText(
                    R.id.ch_foot,
                    "${n("nichtEingecheckt")} nicht eingecheckt · ${n("krank")} krank · ${n("neueBestellungen")} neue Bestellungen",
                )
                v.setTextViewText(R.id.ch_stand, stand(c))
                mgr.updateAppWidget(id, v)
            }
        }
    }
}
