/*
 * Tests the certificate screens end to end under Robolectric against a local relay server, with a
 * PC-side client on the other end. Each test starts the relay on a free port, publishes that port
 * under the protocol class's property key, and lets the PC client put or fetch certificates under
 * a 12-digit number. Robolectric does not launch started activities, so the helpers open each next
 * screen from the intent the previous one logged. A test therefore walks list screen, then
 * password screen, then action screen the way a user does, with the certificate saved through the
 * process-wide manager beforehand.
 */
package kr.co.zenvotro.omp.v2.certificate

import kr.co.zenvotro.omp.alertMessage
import kr.co.zenvotro.omp.confirmAlert
import kr.co.zenvotro.omp.waitUntil
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lumensoft.icrp.KSICRProtocol
import com.softforum.xecurekeypad.XKEditText
import kr.co.zenvotro.omp.R
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.relay.RelayPcClient
import stubs.relay.RelayServer
import stubs.relay.TestCertificates
import stubs.relay.TestCertificates.TestCert
import java.text.SimpleDateFormat
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
class CertificateCentreTest {
    private val relay = RelayServer()
    private lateinit var pc: RelayPcClient
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Made unique per test instance because the manager keeps certificates saved by earlier tests,
     * and both row(cn) and first { subjectName == cn } must find only this test's certificate.
     */
    private val cn = "홍길동" + System.nanoTime()
    private val pwd = "pw1234!"

    @Before
    fun setUp() {
        // Port 0 lets the server bind any free port; the returned value is the bound port, and the
        // property and the PC client must both use it.
        val port = relay.start(0)
        // Set before any screen opens, so screens created later in the test can read this test's
        // port under that key.
        System.setProperty(KSICRProtocol.PORT_PROPERTY, port.toString())
        pc = RelayPcClient("127.0.0.1", port)
    }

    @After
    fun tearDown() {
        // Stopping the relay and clearing the property keeps one test's port from leaking into the
        // next test's screens.
        relay.stop()
        System.clearProperty(KSICRProtocol.PORT_PROPERTY)
    }

    /** Saved through the manager: it is one per process and keeps the store of the first test's context. */
    private fun stored() = TestCertificates.create(cn, pwd).also {
        // saveCert reports success in first, so a failed save fails here rather than later as a
        // missing list row.
        assertTrue(CertificateManager.getInstance(app).saveCert(it.certDer, it.encryptedKey).first)
    }

    /**
     * setup() takes the activity through create, start, resume and visible, so its views are ready
     * to click.
     */
    private fun <T : Activity> open(c: Class<T>, intent: Intent) = Robolectric.buildActivity(c, intent).setup().get()
    /**
     * Robolectric removes the intent it returns, so each call yields the next started screen, or
     * null once none is left.
     */
    private fun Activity.started() = shadowOf(this).nextStartedActivity
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    private fun Activity.row(name: String): View? {
        val rv = findViewById<RecyclerView>(R.id.rvCertList)
        // Robolectric runs no layout pass by itself, so the list has no child rows until it is
        // measured and laid out; the very tall exact height lets every row become a child.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1000, 100000)
        // Returns null when no row shows that name; callers use !! where the certificate must be
        // listed and assertNull where it must be gone.
        return (0 until rv.childCount).map { rv.getChildAt(it) }.firstOrNull { it.findViewById<TextView>(R.id.tvCertItemName).text == name }
    }

    /** Picks the certificate on a list screen and opens the password screen it leads to (any start is logged "for result"). */
    private fun validate(list: Activity): CertValidateActivity {
        list.row(cn)!!.performClick()
        // The picked row starts the password screen for result, and that logged intent is opened
        // here because Robolectric never launches it.
        return open(CertValidateActivity::class.java, shadowOf(list).nextStartedActivityForResult.intent)
    }

    private fun exportScreen(): Pair<CertValidateActivity, CertExportActivity> {
        stored()
        val check = validate(open(CertListExportActivity::class.java, CertListExportActivity.newIntent(app, true)))
        check.type(R.id.etCertPassword, pwd)
        check.click(R.id.btnGo)
        // After the right password the password screen starts the export screen for result; both
        // are returned so a test can feed the export result back.
        return check to open(CertExportActivity::class.java, shadowOf(check).nextStartedActivityForResult.intent)
    }

    private fun Activity.export(number: String) {
        // Splits the number over the three fields, e.g. "12345678" pads to "12345678    " and
        // gives "1234", "5678" and an empty third field; any chunks past the third are dropped by
        // zip.
        number.padEnd(12).chunked(4).zip(listOf(R.id.tvFirstNo, R.id.tvSecondNo, R.id.tvThirdNo)) { n, id -> type(id, n.trim()) }
        click(R.id.btnCertExport)
    }

    private fun importScreen(): Pair<CertImportActivity, String> {
        // Only create() runs at first, so the import button can be checked before the screen's
        // start-up work begins.
        val ctl = Robolectric.buildActivity(CertImportActivity::class.java, CertImportActivity.newIntent(app)).create()
        val screen = ctl.get()
        assertFalse(screen.findViewById<Button>(R.id.btnCertImport).isEnabled)
        ctl.start().resume().visible()
        // The button turns enabled only some time after the screen becomes visible, so this polls
        // for it.
        waitUntil { screen.findViewById<Button>(R.id.btnCertImport).isEnabled }
        // The number shown to the user is the three fields joined, e.g. "1234" + "5678" + "9012".
        return screen to listOf(R.id.tvFirstNo, R.id.tvSecondNo, R.id.tvThirdNo).joinToString("") { screen.findViewById<TextView>(it).text }
    }

    @Test
    fun centreOpensItsScreensAndListsASavedCertificate() {
        val cert = stored()
        val subs = listOf(CertImportActivity::class.java, CertListExportActivity::class.java, CertListDeleteActivity::class.java)
        subs.forEach { // the drawer passes the last segment of its tag's class name
            // Opening the centre with a sub-screen's simple name makes it start that sub-screen at
            // once.
            assertEquals(it.name, open(CertMainActivity::class.java, CertMainActivity.newIntent(app, it.simpleName)).started().component!!.className)
        }
        val main = open(CertMainActivity::class.java, CertMainActivity.newIntent(app, "CertMainActivity"))
        // With its own name the centre starts nothing.
        assertNull(main.started())
        // The four menu buttons pair with the three sub-screens plus the sign sample, and each
        // click's start is consumed before the next.
        listOf(R.id.btnMenuCertImport, R.id.btnMenuCertExport, R.id.btnMenuCertDelete, R.id.btnMenuCertSign)
            .zip(subs + CertSignSampleActivity::class.java) { id, c -> main.click(id); assertEquals(c.name, main.started().component!!.className) }

        val row = open(CertListDeleteActivity::class.java, CertListDeleteActivity.newIntent(app, true)).row(cn)!!
        fun text(id: Int) = row.findViewById<TextView>(id).text.toString()
        assertEquals(TestCertificates.ISSUER_ORG, text(R.id.tvCertAuthor))
        assertEquals(TestCertificates.POLICY_TEXT, text(R.id.tvCertType))
        assertEquals(SimpleDateFormat("yyyy.MM.dd").format(cert.certificate.notAfter), text(R.id.tvCertValidUntil))
        // Either of two day counts is accepted because the count can differ by one depending on
        // when it is computed; the shown text is the failure message.
        assertTrue(text(R.id.tvCertRemain), text(R.id.tvCertRemain).matches(Regex("36[45] 일")))
    }

    @Test
    fun importTakesTheCertificateThePcPutUnderTheShownNumber() {
        val (screen, number) = importScreen()
        // The number itself is the failure message, so a wrong format shows its value.
        assertTrue(number, number.matches(Regex("\\d{12}")))
        // The PC places the certificate under the shown number before the phone asks for it.
        TestCertificates.create(cn, pwd).putOnRelay(pc, number)
        screen.click(R.id.btnCertImport)
        assertEquals("인증서를 저장했습니다", alertMessage())
        confirmAlert()
        assertTrue(screen.isFinishing)
        // A fresh list screen shows the certificate, which proves the import reached the store.
        assertTrue(open(CertListExportActivity::class.java, CertListExportActivity.newIntent(app)).row(cn) != null)
    }

    @Test
    fun importBeforeThePcSendsIsRefusedAndCanBeRetried() {
        val (screen, number) = importScreen()
        screen.click(R.id.btnCertImport)
        assertEquals("아직 인증서가 올라오지 않았습니다", alertMessage())
        confirmAlert()
        // The refused import leaves the screen open, so the same number is still valid for the
        // retry below.
        assertFalse(screen.isFinishing)

        TestCertificates.create(cn, pwd).putOnRelay(pc, number)
        screen.click(R.id.btnCertImport)
        assertEquals("인증서를 저장했습니다", alertMessage())
    }

    @Test
    fun exportPutsTheCertificateOnTheRelayForThePc() {
        val (check, export) = exportScreen()
        // The PC asks the relay for a number first, and the phone then enters it, which is the
        // reverse of the import flow.
        val number = pc.requestExportNumber()
        export.export(number)
        assertEquals("인증서를 내보냈습니다", alertMessage())
        confirmAlert()
        assertEquals(Activity.RESULT_OK, shadowOf(export).resultCode)
        val fetched = pc.fetchExported(number)
        // Compares against what the store holds, so the relay must carry exactly the stored
        // certificate and key bytes.
        val cert = CertificateManager.getInstance(app).getCertList().first { it.subjectName == cn }
        assertArrayEquals(cert.certByteArray, fetched.cert)
        assertArrayEquals(cert.keyByteArray, fetched.key)

        // Feeding the export's OK result back makes the password screen return to the centre with
        // CLEAR_TOP, dropping the screens above it.
        shadowOf(check).receiveResult(export.intent, Activity.RESULT_OK, null)
        val back = check.started()
        assertEquals(CertMainActivity::class.java.name, back.component!!.className)
        assertTrue(back.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
    }

    @Test
    fun exportRefusesAShortOrUnknownNumber() {
        val export = exportScreen().second
        // Eight digits leave the third field empty, which triggers the length check.
        export.export("12345678")
        assertEquals("인증번호는 총 12글자 입니다", alertMessage())
        confirmAlert()
        // Twelve digits that were never requested from the relay are refused as unregistered.
        export.export("000000000000")
        assertEquals("등록되지 않은 인증번호입니다", alertMessage())
        confirmAlert()
        assertFalse(export.isFinishing)
    }

    @Test
    fun deleteRemovesTheCertificateFromTheList() {
        stored()
        // The controller is kept so the list can be paused and resumed after the deletion.
        val ctl = Robolectric.buildActivity(CertListDeleteActivity::class.java, CertListDeleteActivity.newIntent(app, true)).setup()
        val check = validate(ctl.get())
        check.type(R.id.etCertPassword, pwd)
        check.click(R.id.btnGo)
        // Deletion finishes asynchronously, so the test polls until the password screen closes.
        waitUntil { check.isFinishing }
        assertEquals("인증서를 삭제했습니다", ShadowToast.getTextOfLatestToast())
        // Pausing and resuming makes the list screen show the store again without the deleted
        // certificate.
        ctl.pause().resume()
        assertNull(ctl.get().row(cn))
    }

    @Test
    fun passwordCheckRefusesAWrongPasswordAndAcceptsTheRightOne() {
        stored()
        val check = validate(open(CertListExportActivity::class.java, CertListExportActivity.newIntent(app)))
        assertEquals(cn, check.findViewById<TextView>(R.id.tvCertItemName).text)
        val field = check.findViewById<XKEditText>(R.id.etCertPassword)
        field.setText("wrong")
        check.click(R.id.btnGo)
        assertEquals("인증서 비밀번호가 맞지 않습니다", ShadowToast.getTextOfLatestToast())
        // A wrong password shows a toast and starts no screen.
        assertNull(shadowOf(check).nextStartedActivityForResult)

        field.setText(pwd)
        check.click(R.id.btnGo)
        // Only the right password leads on to the export screen.
        assertEquals(CertExportActivity::class.java.name, shadowOf(check).nextStartedActivityForResult.intent.component!!.className)
    }

    @Test
    fun signReturnsASignatureTheCertificateVerifies() {
        val cert: TestCert = stored()
        val sample = open(CertSignSampleActivity::class.java, CertSignSampleActivity.newIntent(app))
        sample.click(R.id.btnCertSign)
        val listIntent = shadowOf(sample).nextStartedActivityForResult.intent
        val list = open(CertListForSignActivity::class.java, listIntent)
        val check = validate(list)
        check.type(R.id.etCertPassword, pwd)
        check.click(R.id.btnGo)
        assertTrue(check.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(check).resultCode)

        // A non-null empty Intent is passed as the list's result data, unlike the null used
        // elsewhere.
        shadowOf(list).receiveResult(check.intent, Activity.RESULT_OK, Intent())
        assertTrue(list.isFinishing)
        // The list's own result code is forwarded to the sample screen, which then produces the
        // signature.
        shadowOf(sample).receiveResult(listIntent, shadowOf(list).resultCode, null)
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        // The sample screen shows the signature as Base64 in a toast, and it is verified over
        // "ServerRandom" with the certificate's key.
        val signature = Base64.getDecoder().decode(ShadowToast.getTextOfLatestToast())
        assertTrue(cert.verifies("ServerRandom".toByteArray(), signature))
    }
}
