/*
 * Tests VersionChecker.checkVersion against a local version server: each case publishes a version
 * for the app's package, writes or deletes the local version file, and reads back the code
 * returned (1 when the server is newer, 2 when they match, 0 when either side has none).
 */
package kr.co.zenvenix.vguard2

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.vguard.VersionServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class VersionCheckerTest {
    companion object {
        /**
         * Started once, on any free port, which reaches the checker through the vguard.port
         * property.
         */
        val server: VersionServer by lazy { VersionServer.start(0).also { System.setProperty("vguard.port", it.port().toString()) } }
    }

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val pkg = context.packageName

    private fun check(local: String?, published: String?): Int {
        server.publish(pkg, published)
        val file = File(context.applicationInfo.dataDir, FileNames.VERSION_INFO)
        // A null local version deletes the file.
        if (local == null) file.delete() else file.writeText(local)
        return VersionChecker(context).checkVersion(false)
    }

    @After
    fun noBreakTime() {
        // Cleared so a break time set in one test can't reach the others.
        System.clearProperty("vguard.breaktime")
    }

    @Test
    fun answersFromTheVersionServerForANewerAndTheSameVersion() {
        assertEquals(1, check("3.1.0,vguard\n\n0\n", "3.2.0"))
        assertEquals(2, check("3.2.0,vguard\n\n0\n", "3.2.0"))
    }

    @Test
    fun unknownWhenTheServerOrTheDeviceHasNoVersion() {
        assertEquals(0, check("3.1.0,vguard\n", null))
        assertEquals(0, check(null, "3.2.0"))
    }

    @Test
    fun skipsTheServerWithinTheBreakTimeOfTheLastCheck() {
        // The file's third line holds the last check time: now is within the 60 s break time and
        // skips the server (2); 120 s ago, or no time line, asks it (1).
        System.setProperty("vguard.breaktime", "60000")
        val now = System.currentTimeMillis()
        assertEquals(2, check("3.1.0,vguard\n\n$now\n", "3.2.0"))
        assertEquals(1, check("3.1.0,vguard\n\n${now - 120000}\n", "3.2.0"))
        assertEquals(1, check("3.1.0,vguard\n", "3.2.0"))
    }
}
