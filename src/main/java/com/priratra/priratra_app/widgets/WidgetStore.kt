/*
 * Keeps widget data as JSON strings in one private SharedPreferences file, redraws each widget
 * kind that has placed instances, and offers shared helpers for launch intents, hour:minute text
 * and day labels. Writers turn maps and lists into JSON text and stamp KEY_UPDATED. Readers parse
 * that text back and return null when the key is missing or the text does not parse as the
 * expected type. Refresh functions look up the placed ids per provider class and pass them to that
 * class's render.
 */
package com.priratra.priratra_app.widgets

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject
import kotlin.math.abs

/**
 * Gemeinsamer Widget-Speicher + Refresh + Deep-Links.
 *
 * Alle Widgets lesen/schreiben dieselbe "priratra_widgets"-Prefs-Datei als JSON.
 */
object WidgetStore {

    private const val PREFS = "priratra_widgets"

    const val KEY_TOKEN = "priratra_auth_token"
    const val KEY_STATUS = "widget_status"
    const val KEY_SHIFTS = "widget_shifts"
    const val KEY_WEEKLY = "widget_weekly"
    const val KEY_EMPLOYEE = "widget_employee"
    const val KEY_CHEF = "widget_chef"
    const val KEY_CHEF_TOKEN = "chef_widget_token"
    /**
     * Epoch milliseconds of the last put or putAll. putString and clear do not set it, so after
     * clear lastUpdate returns 0.
     */
    const val KEY_UPDATED = "widget_last_update"

    private fun prefs(ctx: Context) =
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    // ─── Speichern (JSON) ────────────────────────────────────────────────────

    fun putAll(ctx: Context, data: Map<*, *>) {
        // A single editor and a single apply store all entries and the timestamp together; apply
        // writes to disk asynchronously.
        val e = prefs(ctx).edit()
        for ((k, v) in data) e.putString(k.toString(), toJson(v))
        e.putLong(KEY_UPDATED, System.currentTimeMillis()).apply()
    }

    fun put(ctx: Context, key: String, value: Any?) {
        prefs(ctx).edit()
            .putString(key, toJson(value))
            .putLong(KEY_UPDATED, System.currentTimeMillis())
            .apply()
    }

    /**
     * Stores the text as given, with no JSON encoding and no KEY_UPDATED stamp.
     */
    fun putString(ctx: Context, key: String, value: String?) {
        prefs(ctx).edit().putString(key, value).apply()
    }

    fun clear(ctx: Context) {
        prefs(ctx).edit().clear().apply()
    }

    // ─── Lesen ───────────────────────────────────────────────────────────────

    fun status(ctx: Context): JSONObject? =
        prefs(ctx).getString(KEY_STATUS, null)?.let { runCatching { JSONObject(it) }.getOrNull() }

    /**
     * Parse failures are caught, so a value stored in the wrong shape (an object under KEY_SHIFTS)
     * reads as null instead of throwing.
     */
    fun shifts(ctx: Context): JSONArray? =
        prefs(ctx).getString(KEY_SHIFTS, null)?.let { runCatching { JSONArray(it) }.getOrNull() }

    fun weekly(ctx: Context): JSONObject? =
        prefs(ctx).getString(KEY_WEEKLY, null)?.let { runCatching { JSONObject(it) }.getOrNull() }

    fun employee(ctx: Context): JSONObject? =
        prefs(ctx).getString(KEY_EMPLOYEE, null)?.let { runCatching { JSONObject(it) }.getOrNull() }

    fun chef(ctx: Context): JSONObject? =
        prefs(ctx).getString(KEY_CHEF, null)?.let { runCatching { JSONObject(it) }.getOrNull() }

    fun chefToken(ctx: Context): String? =
        prefs(ctx).getString(KEY_CHEF_TOKEN, null)?.takeIf { it.isNotBlank() }

    fun lastUpdate(ctx: Context): Long = prefs(ctx).getLong(KEY_UPDATED, 0L)

    // ─── JSON (de)serialisieren ──────────────────────────────────────────────

    private fun toJson(v: Any?): String = when (v) {
        // Other values fall to toString, so a plain String is stored without quotes; the readers
        // only parse objects and arrays.
        null -> "null"
        is Map<*, *> -> JSONObject(v.mapKeys { it.key.toString() }.mapValues { wrap(it.value) }).toString()
        is List<*> -> JSONArray(v.map { wrap(it) }).toString()
        else -> v.toString()
    }

    /**
     * Converts nested maps and lists recursively, so the org.json constructors get
     * JSONObject/JSONArray children; null becomes JSONObject.NULL, which keeps the key as an
     * explicit JSON null.
     */
    private fun wrap(v: Any?): Any = when (v) {
        null -> JSONObject.NULL
        is Map<*, *> -> JSONObject(v.mapKeys { it.key.toString() }.mapValues { wrap(it.value) })
        is List<*> -> JSONArray(v.map { wrap(it) })
        else -> v
    }

    // ─── Widget-Refresh ──────────────────────────────────────────────────────

    fun refreshAll(ctx: Context) {
        refreshStatus(ctx); refreshShift(ctx); refreshWeek(ctx); refreshChef(ctx)
    }

    fun refreshChef(ctx: Context) = refresh(ctx, ChefWidget::class.java) { ids ->
        ChefWidget.render(ctx, AppWidgetManager.getInstance(ctx), ids); ChefWidget.schedule(ctx)
    }

    fun refreshStatus(ctx: Context) = refresh(ctx, StatusWidget::class.java) { ids ->
        StatusWidget.render(ctx, AppWidgetManager.getInstance(ctx), ids)
    }

    fun refreshShift(ctx: Context) = refresh(ctx, ShiftWidget::class.java) { ids ->
        ShiftWidget.render(ctx, AppWidgetManager.getInstance(ctx), ids)
    }

    fun refreshWeek(ctx: Context) = refresh(ctx, WeekWidget::class.java) { ids ->
        WeekWidget.render(ctx, AppWidgetManager.getInstance(ctx), ids)
    }

    private fun refresh(ctx: Context, cls: Class<*>, fn: (IntArray) -> Unit) {
        val mgr = AppWidgetManager.getInstance(ctx)
        val ids = mgr.getAppWidgetIds(ComponentName(ctx, cls))
        // When no widgets of this class are placed, fn is skipped; for the chef widget this means
        // schedule is not called either.
        if (ids.isNotEmpty()) fn(ids)
    }

    // ─── Deep-Links ──────────────────────────────────────────────────────────

    /** PendingIntent, der die App öffnet. deepLink wird als
     *  ACTION_VIEW-Intent-Daten an das eigene Paket geliefert, sonst
     *  startet der normale Launch-Intent. */
    fun openApp(ctx: Context, deepLink: String? = null, requestCode: Int = 0): PendingIntent {
        // setPackage keeps the view intent inside this app. Without a deep link the launcher
        // intent is used, or an empty Intent if the package has none.
        val intent = if (deepLink != null) {
            Intent(Intent.ACTION_VIEW, Uri.parse(deepLink)).setPackage(ctx.packageName)
        } else {
            ctx.packageManager.getLaunchIntentForPackage(ctx.packageName) ?: Intent()
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // FLAG_IMMUTABLE is required for PendingIntents on newer Android versions. Distinct
        // requestCode values keep otherwise equal intents from sharing one PendingIntent.
        val flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        return PendingIntent.getActivity(ctx, requestCode, intent, flags)
    }

    /**
     * The sign is written apart and h and m are made positive, so it stays when h is zero: 125
     * gives "2:05", -90 gives "-1:30", -30 gives "-0:30".
     */
    fun hm(minutes: Int): String {
        val h = abs(minutes / 60)
        val m = abs(minutes % 60)
        return (if (minutes < 0) "-" else "") + "%d:%02d".format(Locale.GERMAN, h, m)
    }

    fun signedHm(minutes: Int): String {
        // Passes the absolute value, so hm never adds its own hyphen and the Unicode minus is the
        // only sign: -90 gives "−1:30", 0 gives "+0:00".
        val sign = if (minutes >= 0) "+" else "\u2212"
        return sign + hm(abs(minutes))
    }

    /**
     * isNull is true for a missing key and for a JSON null, so both cases return null instead of
     * the text "null".
     */
    fun optStr(o: JSONObject?, k: String) =
        if (o == null || o.isNull(k)) null else o.optString(k, null)

    // ─── Tagesnamen ──────────────────────────────────────────────────────────

    private val iso = SimpleDateFormat("yyyy-MM-dd", Locale.GERMAN)

    /** "Heute" / "Morgen" / "Mo" / "Mo 04.05."; unlesbares Datum kommt unverändert zurück. */
    fun dayLabel(dateStr: String?, withDate: Boolean = true): String {
        if (dateStr == null) return ""
        val d = runCatching { iso.parse(dateStr) }.getOrNull() ?: return dateStr
        val today = iso.format(Date())
        val tomorrow = iso.format(Date(System.currentTimeMillis() + 86_400_000))
        // Removes a trailing dot from the short day name, so the label reads "Mo", not "Mo.".
        val dow = SimpleDateFormat("EE", Locale.GERMAN).format(d).trimEnd('.')
        val dm = SimpleDateFormat("dd.MM.", Locale.GERMAN).format(d)
        return when (dateStr) {
            today -> "Heute"
            tomorrow -> "Morgen"
            else -> if (withDate) "$dow $dm" else dow
        }
    }
}
