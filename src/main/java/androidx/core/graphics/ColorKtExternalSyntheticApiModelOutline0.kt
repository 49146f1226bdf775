/*
 * Exposes several newer Android platform constructors and accessors through one overloaded static
 * method m, so the argument types alone pick which wrapper runs. Each overload makes a single
 * call, returns its result directly and keeps no state, so calls need no particular order.
 */
package androidx.core.graphics

import android.app.Notification
import android.app.job.JobWorkItem
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.graphics.ImageDecoder
import android.graphics.Typeface
import android.graphics.fonts.Font
import android.graphics.fonts.FontFamily
import android.os.flagging.AconfigStorageReadException

// Static wrappers around newer platform APIs.
object `ColorKt$$ExternalSyntheticApiModelOutline0` {
    /**
     * Because of JvmStatic, Java callers reach every m overload as a plain static method of this
     * class rather than through its INSTANCE.
     */
    @JvmStatic
    fun m(aconfigStorageReadException: AconfigStorageReadException): Int {
        return aconfigStorageReadException.errorCode
    }

    @JvmStatic
    fun m(): Notification.ProgressStyle {
        return Notification.ProgressStyle()
    }

    @JvmStatic
    fun m(intent: Intent): JobWorkItem {
        return JobWorkItem(intent)
    }

    @JvmStatic
    fun m(context: Context, id: String): ShortcutInfo.Builder {
        return ShortcutInfo.Builder(context, id)
    }

    @JvmStatic
    fun m(obj: Any?): ImageDecoder.OnHeaderDecodedListener? {
        // A null argument comes back as null, while a non-null object that is not an
        // OnHeaderDecodedListener makes this cast throw ClassCastException.
        return obj as ImageDecoder.OnHeaderDecodedListener?
    }

    @JvmStatic
    fun m(fontFamily: FontFamily): Typeface.CustomFallbackBuilder {
        return Typeface.CustomFallbackBuilder(fontFamily)
    }

    @JvmStatic
    fun m(font: Font): Font.Builder {
        return Font.Builder(font)
    }

    // Intentionally empty.
    @JvmStatic
    fun noOp() {
    }
}
