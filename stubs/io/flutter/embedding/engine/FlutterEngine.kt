// Stand-in for the Flutter engine (a host program that no registry here serves): it holds the
// messenger that joins the Dart side to the app's channels, and runs no Dart code.
package io.flutter.embedding.engine

import android.content.Context
import io.flutter.plugin.common.BinaryMessenger

class FlutterEngine(@Suppress("UNUSED_PARAMETER") context: Context) {
    val dartExecutor = DartExecutor()

    class DartExecutor {
        val binaryMessenger = BinaryMessenger()
    }
}
