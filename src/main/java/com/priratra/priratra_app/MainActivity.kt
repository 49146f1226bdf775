/*
 * Connects a Flutter method channel to WidgetStore, so Dart code can save widget data and ask for
 * Android widget refreshes. Each call name picks a branch that writes to WidgetStore, refreshes
 * widgets, or does both, and then answers true. Map payloads use a safe cast, so a missing or
 * non-map argument is stored as an empty map. An exception thrown in any branch is sent back to
 * Dart as a "WIDGET" error.
 */
package com.priratra.priratra_app

import android.content.Context
import com.priratra.priratra_app.widgets.WidgetStore
import io.flutter.embedding.android.FlutterFragmentActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel

class MainActivity : FlutterFragmentActivity() {

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        // Captured once so that every branch passes the same activity Context to WidgetStore.
        val activity: Context = this

        // The Dart side must open a channel with this exact name, or its calls never reach this
        // handler.
        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "com.priratra.app/widget")
            .setMethodCallHandler { call, result ->
                try {
                    when (call.method) {
                        "updateWidgetData" -> {
                            val map = call.arguments as? Map<*, *> ?: emptyMap<String, Any?>()
                            WidgetStore.putAll(activity, map)
                            WidgetStore.refreshAll(activity)
                            result.success(true)
                        }
                        "clearWidgetData" -> {
                            WidgetStore.clear(activity)
                            WidgetStore.refreshAll(activity)
                            result.success(true)
                        }
                        "updateAuthToken" -> {
                            // Token updates only store the string and refresh no widget. A
                            // non-String argument becomes null through the safe cast.
                            WidgetStore.putString(activity, WidgetStore.KEY_TOKEN, call.arguments as? String)
                            result.success(true)
                        }
                        "updateChefToken" -> {
                            WidgetStore.putString(activity, WidgetStore.KEY_CHEF_TOKEN, call.arguments as? String)
                            result.success(true)
                        }
                        "updateChefData" -> {
                            val map = call.arguments as? Map<*, *> ?: emptyMap<String, Any?>()
                            // The whole map is stored under one key, unlike updateWidgetData,
                            // which hands its entries to putAll. Only the chef widget is
                            // refreshed.
                            WidgetStore.put(activity, WidgetStore.KEY_CHEF, map)
                            WidgetStore.refreshChef(activity)
                            result.success(true)
                        }
                        "updateStatusData" -> {
                            val map = call.arguments as? Map<*, *> ?: emptyMap<String, Any?>()
                            WidgetStore.put(activity, WidgetStore.KEY_STATUS, map)
                            WidgetStore.refreshStatus(activity)
                            result.success(true)
                        }
                        "reloadWidgets" -> {
                            WidgetStore.refreshAll(activity)
                            result.success(true)
                        }
                        "reloadWeekWidget" -> {
                            WidgetStore.refreshWeek(activity)
                            result.success(true)
                        }
                        "reloadTimerWidget" -> {
                            // The timer reload uses the same status refresh as reloadStatusWidget
                            // below.
                            WidgetStore.refreshStatus(activity)
                            result.success(true)
                        }
                        "reloadShiftWidget" -> {
                            WidgetStore.refreshShift(activity)
                            result.success(true)
                        }
                        "reloadStatusWidget" -> {
                            WidgetStore.refreshStatus(activity)
                            result.success(true)
                        }
                        else -> result.notImplemented()
                    }
                } catch (e: Exception) {
                    // e.message can be null, in which case Dart gets the error code with no
                    // message.
                    result.error("WIDGET", e.message, null)
                }
            }
    }
}
