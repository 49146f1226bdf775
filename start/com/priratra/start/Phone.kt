// The start: runs the app on the Robolectric phone as its users do. It starts MainActivity,
// places one of each widget, starts the lead-summary stand-in on the data file -Ddata names,
// sends the Dart side's calls from the JSON file -Dcalls names, sends the lead widget's update
// as its alarm would, then prints what each widget shows and draws it to target/widgets/*.png.
package com.priratra.start

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import com.priratra.priratra_app.MainActivity
import com.priratra.priratra_app.widgets.ChefWidget
import com.priratra.priratra_app.widgets.ShiftWidget
import com.priratra.priratra_app.widgets.StatusWidget
import com.priratra.priratra_app.widgets.WeekWidget
import com.priratra.stubs.ChefSummaryServer
import java.io.File
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Phone {

    @Test
    fun run() {
        val server = ChefSummaryServer.start(File(System.getProperty("data", "start/chef-data.json")))
        System.setProperty("priratra.chef.base", "http://127.0.0.1:${server.address.port}")
        try {
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            val messenger = activity.flutterEngine!!.dartExecutor.binaryMessenger
            val widgets = listOf(StatusWidget::class.java, ShiftWidget::class.java, WeekWidget::class.java, ChefWidget::class.java)
                .associateWith { HomeScreen.place(it) }
            val calls = JSONArray(File(System.getProperty("calls", "start/calls.json")).readText())
            for (i in 0 until calls.length()) {
                val call = calls.getJSONObject(i)
                val method = call.getString("method")
                println("$method -> ${HomeScreen.send(messenger, method, dart(call.opt("arguments")))}")
            }
            HomeScreen.update(ChefWidget::class.java)
            File("target/widgets").mkdirs()
            for ((cls, id) in widgets) {
                println("${cls.simpleName}: ${HomeScreen.texts(id)}")
                draw(HomeScreen.view(id), File("target/widgets/${cls.simpleName}.png"))
            }
        } finally {
            server.stop(0)
        }
    }

    /** JSON as the Dart side's codec hands it over: maps, lists and plain values. */
    private fun dart(v: Any?): Any? = when (v) {
        is JSONObject -> v.keys().asSequence().associateWith { dart(v.opt(it)) }
        is JSONArray -> (0 until v.length()).map { dart(v.opt(it)) }
        JSONObject.NULL -> null
        else -> v
    }

    private fun draw(view: View, file: File) {
        view.measure(View.MeasureSpec.makeMeasureSpec(340, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(220, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 340, 220)
        val bmp = Bitmap.createBitmap(340, 220, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bmp))
        file.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
