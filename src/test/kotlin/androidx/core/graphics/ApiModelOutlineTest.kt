package androidx.core.graphics

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Job 15: the static wrappers build the platform objects they name. */
@RunWith(RobolectricTestRunner::class)
class ApiModelOutlineTest {
    private val outline = `ColorKt$$ExternalSyntheticApiModelOutline0`

    @Test
    fun wrappersBuildPlatformObjects() {
        val intent = Intent("work")
        assertEquals(intent, outline.m(intent).intent)
        val shortcut = outline.m(RuntimeEnvironment.getApplication(), "scan").setShortLabel("Scan").build()
        assertEquals("scan", shortcut.id)
        assertNull(outline.m(null as Any?))
        val thrown = runCatching { outline.m("listener" as Any?) }.exceptionOrNull()
        assertEquals(ClassCastException::class.java, thrown?.javaClass)
    }
}
