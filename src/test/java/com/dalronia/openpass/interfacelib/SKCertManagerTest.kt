/*
 * Robolectric tests drive SKCertManager through init, version checks, error popups, signing, page
 * requests, a JSON request, issuing, OTP and UI resources, with MyPassApp answering as the other
 * app and OutsideApps relaying intents between them. Each helper starts one call with a callback
 * that stores its result in a local variable, then pumps OutsideApps with runUntil until that
 * variable is set. Most tests must install MyPassApp and run init before anything else, because
 * the session those calls need comes from init.
 */
package com.dalronia.openpass.interfacelib

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import com.dalronia.openpass.interfacelib.development.SKOTPServerEmulator
import com.dalronia.openpass.interfacelib.fido.SKCore
import com.dalronia.openpass.sksystemcrypto.SKAppE2E
import com.dalronia.openpass.sksystemcrypto.SKSystemCertInfo
import com.dalronia.openpass.sksystemcrypto.SKUtil
import org.bouncycastle.cert.X509CertificateHolder
import org.bouncycastle.cms.CMSSignedData
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import stubs.fido.Authenticator
import stubs.keystore.AndroidKeyStoreProvider
import stubs.mypass.MyPassApp
import stubs.mypass.OutsideApps
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** H1-H3: SKCertManager as the app calls it, against the MyPass stand-in. */
@RunWith(RobolectricTestRunner::class)
class SKCertManagerTest {
    /**
     * The same MyPassApp is handed to OutsideApps, so tests can read the certificates it holds
     * after a request.
     */
    private val myPass = MyPassApp()
    private val outside = OutsideApps(myPass, Authenticator())
    private lateinit var screen: Activity

    @Before
    fun setUp() {
        // The key store provider is installed before the SDK is reset or any activity is built, so
        // any keys made later go through it.
        AndroidKeyStoreProvider.install()
        resetSdk()
        screen = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    /** initMyPass as the login screen calls it; the (requestCode, resultCode) it reports. */
    private fun init(): Int {
        var done: Int? = null
        // The synchronous 0 only means the request was sent; the real result arrives later through
        // the callback.
        assertEquals(0, SKCertManager.initMyPass(screen, "", SKCertManager.LAUNCH_MODE_TEST, SKCallback.ActionCallback { _, resultCode, _ -> done = resultCode }))
        outside.runUntil { done != null }
        // If runUntil returns before the callback has run, done!! throws and the test fails.
        return done!!
    }

    private fun sign(requestCode: Int, subjectDn: String?, local: Boolean): Array<Any?> {
        var result: Array<Any?>? = null
        // The captured array keeps the order resultCode, message, signData, cert; the tests read
        // index 0, 2 and 3.
        SKCertManager.sign(requestCode, subjectDn, "ServerRandom".toByteArray(), 10, local, 0, null,
            SKCallback.SignCallback { _, resultCode, message, signData, cert, _ -> result = arrayOf(resultCode, message, signData, cert) })
        outside.runUntil { result != null }
        return result!!
    }

    /** A MyPass page as the web bridge calls it; its "requestCode/resultCode". */
    private fun page(requestCode: Int): String {
        var result: String? = null
        // Both codes go into one string, so an assertion such as "120/0" checks the reported
        // request code and the result together.
        SKCertManager.callMyPassPage(requestCode, 0, null, SKCallback.MessageCallback { code, resultCode, _ -> result = "$code/$resultCode" })
        outside.runUntil { result != null }
        return result!!
    }

    @Test
    fun initAndVersionComeFromMyPass() {
        MyPassApp.install(screen, MyPassApp.VERSION_CODE, true)
        assertEquals(0, init())
        assertTrue(SKCertManager.isInitialized())
        // A successful init also activates the cipher environment of the SKAppE2E singleton.
        assertTrue(SKAppE2E.getInstance().isCipherEnvActive)
        var version: String? = null
        SKCertManager.getMyPassVersion(screen, SKCallback.VersionCallback { _, resultCode, v -> version = "$resultCode/$v" })
        outside.runUntil { version != null }
        assertEquals("0/" + MyPassApp.VERSION, version)
        // the session kept in prefs is restored without MyPass
        assertEquals(0, SKCertManager.restoreInstanceState(screen, "", SKCertManager.LAUNCH_MODE_TEST))
    }

    @Test
    fun installUpdateAndEnablePromptsForTheirCodes() {
        // Without MyPassApp installed, launch mode 1 returns 1103 at once, so no callback is
        // awaited.
        val ret = SKCertManager.initMyPass(screen, "", 1) { _, _, _ -> }
        assertEquals(1103, ret)
        SKCertManager.showErrorPopup(ret)
        val install = ShadowAlertDialog.getLatestAlertDialog()
        // showErrorPopup(1103) shows a dialog whose message carries the install wording.
        assertTrue(shadowMessage(install).contains("설치되어 있지 않습니다"))
        install.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling the main looper runs the work the button click posted before OutsideApps takes
        // its next step.
        ShadowLooper.idleMainLooper()
        outside.step()
        // unanswered keeps intents no app handled; the last one is the store link for the package.
        assertEquals("market://details?id=" + MyPassApp.PKG, outside.unanswered.last().dataString)

        MyPassApp.install(screen, MyPassApp.VERSION_CODE - 10, true)
        var code: Int? = null
        SKCertManager.getMyPassVersion(screen) { _, resultCode, _ -> code = resultCode }
        // An installed version 10 below VERSION_CODE gets 1110, and the callback has already run,
        // since code is read without runUntil.
        assertEquals(1110, code)
        SKCertManager.showErrorPopup(code!!)
        assertTrue(shadowMessage(ShadowAlertDialog.getLatestAlertDialog()).contains("업데이트"))

        MyPassApp.install(screen, MyPassApp.VERSION_CODE, false)
        // Installed but disabled, MyPassApp makes initMyPass return 1111.
        assertEquals(1111, SKCertManager.initMyPass(screen, "", 1) { _, _, _ -> })

        ShadowAlertDialog.reset()
        SKCertManager.showErrorPopup(1105)
        // After the reset, code 1105 shows no dialog, so only some codes get a popup.
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    /**
     * AlertDialog has no public message getter, so the message is read through its Robolectric
     * shadow.
     */
    private fun shadowMessage(dialog: AlertDialog) = org.robolectric.Shadows.shadowOf(dialog).message.toString()

    @Test
    fun signReachesMyPassOverTheCipherAndComesBackSignedAndVerified() {
        MyPassApp.install(screen, MyPassApp.VERSION_CODE, true)
        // before a session: 1108, nothing sent
        assertEquals(1108, sign(104, null, true)[0])
        // The same test first proves that signing fails before init, then starts the session here.
        assertEquals(0, init())

        val local = sign(104, null, true)
        assertEquals(0, local[0])
        val cms = CMSSignedData(SKUtil.b642bin(local[2] as String))
        val cert = X509CertificateHolder(SKUtil.b642bin(local[3] as String))
        // signData is a base64 CMS structure and cert a base64 certificate; its single signer must
        // verify with that certificate's key.
        assertTrue(cms.signerInfos.signers.single().verify(JcaSimpleSignerInfoVerifierBuilder().build(cert)))
        // A local sign does not sign the text alone but a wrapper that starts with the data and
        // continues with a public key part.
        assertTrue(String(cms.signedContent.content as ByteArray).startsWith("\$data=ServerRandom\$pubkey="))
        assertEquals("2.999.1.1", SKSystemCertInfo(SKUtil.b642bin(local[3] as String)).certPolicyIdString)

        val plain = sign(109, "MyPass User", false)
        // A non-local sign for a named subject signs exactly the plain text.
        assertEquals("ServerRandom", String(CMSSignedData(SKUtil.b642bin(plain[2] as String)).signedContent.content as ByteArray))
        // hash sign: MyPass sees only the digest; the SDK puts the text back into what it signed
        for (code in listOf(135, 137)) {
            // Hash-sign results come back prefixed with "$data=", which is removed before the rest
            // is decoded as CMS.
            val hashed = (sign(code, null, false)[2] as String).removePrefix("\$data=")
            val restored = CMSSignedData(SKUtil.b642bin(hashed))
            assertEquals("ServerRandom", String(restored.signedContent.content as ByteArray))
            assertTrue(restored.signerInfos.signers.single().verify(JcaSimpleSignerInfoVerifierBuilder().build(cert)))
        }
        // a subject no certificate has: 1105; a code that is not a sign request: 1100
        assertEquals(1105, sign(104, "Nobody", false)[0])
        // Code 111 is a page request, not a sign request, so sign refuses it.
        assertEquals(1100, sign(111, null, false)[0])
    }

    @Test
    fun pageRequestsReturnTheirResultCodes() {
        MyPassApp.install(screen, MyPassApp.VERSION_CODE, true)
        assertEquals(0, init())
        assertEquals("111/0", page(111))
        // After page 111, MyPassApp holds two certificates.
        assertEquals(2, myPass.certs.size)
        // sent as page 124, reported under the page asked for
        assertEquals("120/0", page(120))
        assertEquals("129/0", page(129))
        assertEquals("130/0", page(130))
        // Asking for the same page a second time gives the same result, so a finished page request
        // can be repeated.
        assertEquals("130/0", page(130))
        assertEquals("124/1105", page(124))
        // A code that names no page gets -1.
        assertEquals("999/-1", page(999))
    }

    @Test
    fun jsonRequestStopsAtTheLicenceRefusal() {
        MyPassApp.install(screen, MyPassApp.VERSION_CODE, true)
        assertEquals(0, init())
        var result: SKResult? = null
        SKCertManager.run(SKParamBuilder().setRequestCode(104).setPlainText("ServerRandom".toByteArray()).build()) { result = it }
        outside.runUntil { result != null }
        // The result of a JSON request comes back under 9000, not the 104 put into the parameters.
        assertEquals(9000, result!!.requestCode)
        assertEquals(SKConstant.RESULT_CODE_INVALID_LICENSE, result!!.resultCode)
        // Nothing was left unanswered, so the request stopped before any intent reached another
        // app.
        assertTrue(outside.unanswered.isEmpty())
    }

    @Test
    fun issueAndOtpGoThroughMyPass() {
        MyPassApp.install(screen, MyPassApp.VERSION_CODE, true)
        assertEquals(0, init())
        var issued: Int? = null
        SKCertManager.issue("REF-2024-01", "8421", 5, SKCallback.MessageCallback { _, resultCode, _ -> issued = resultCode })
        outside.runUntil { issued != null }
        assertEquals(0, issued)
        // The issued certificate's subject carries the reference passed as the first argument.
        assertTrue(myPass.certs.last().certificate.subjectX500Principal.name.contains("REF-2024-01"))
        SKCertManager.issue("REF", "1", 3, SKCallback.MessageCallback { _, resultCode, _ -> issued = resultCode })
        // issued is read without runUntil, so these arguments are refused with 1100 before
        // anything is sent.
        assertEquals(1100, issued)

        // The emulator makes the server key and random that both OTP calls send, and later checks
        // what the client returns.
        val otpServer = SKOTPServerEmulator(screen)
        var reg: Array<String?>? = null
        SKCertManager.registerOTP("otp-user", otpServer.publicKeyB64, otpServer.randomB64) { _, resultCode, _, id, value, cliPub ->
            reg = arrayOf("$resultCode", id, value, cliPub)
        }
        outside.runUntil { reg != null }
        assertEquals("0", reg!![0])
        // The id, value and client public key from registration must be accepted by the emulator.
        assertTrue(otpServer.registerOTP(reg!![1], reg!![2], reg!![3]))

        var made: Array<String?>? = null
        SKCertManager.makeOTPValue("otp-user", otpServer.publicKeyB64, otpServer.randomB64) { _, resultCode, _, id, value, _ ->
            made = arrayOf("$resultCode", id, value)
        }
        outside.runUntil { made != null }
        assertEquals("0", made!![0])
        // makeOTPValue, with the same server key and random, must produce an id and value the
        // emulator accepts.
        assertTrue(otpServer.verifyOTPValue(made!![1], made!![2]))
    }

    @Test
    fun uiResourcesGoToMyPass() {
        MyPassApp.install(screen, MyPassApp.VERSION_CODE, true)
        assertEquals(0, init())
        var answer: String? = null
        SKCertManager.setUIResourceFile(SKConstant.UI_TYPE_A, SKCallback.MessageCallback { _, code, msg -> answer = "$code/$msg" })
        outside.runUntil { answer != null }
        // The call without a file answers result 0 with message "1".
        assertEquals("0/1", answer)

        val zip = File(screen.filesDir, "ui.zip")
        // A zip with one entry holding one byte is enough for the upload to succeed.
        ZipOutputStream(zip.outputStream()).use { it.putNextEntry(ZipEntry("ui/title.png")); it.write(1) }
        answer = null
        SKCertManager.setUIResourceFile(zip.path, SKConstant.UI_TYPE_A, SKCallback.MessageCallback { _, code, _ -> answer = "$code" })
        outside.runUntil { answer != null }
        assertEquals("0", answer)
        // no path: the app's "ui" asset folder is zipped first, and there is none
        answer = null
        SKCertManager.setUIResourceFile(null, SKConstant.UI_TYPE_A, SKCallback.MessageCallback { _, code, _ -> answer = "$code" })
        // answer is read without runUntil, so the missing asset folder fails with 1202 before
        // anything is sent.
        assertEquals("1202", answer)
    }

    companion object {
        /** The SDK's singletons outlive a Robolectric test; each test starts from a fresh SDK. */
        fun resetSdk() {
            // Reflection sets each class's static instance field to null, so the next getInstance
            // builds a new object; clearCallbacks drops callbacks left by earlier tests. It sits
            // in the companion object so SKFidoManagerTest can reuse it.
            for (type in listOf(SKCore::class.java, SKAppE2E::class.java)) {
                type.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
            }
            SKCallback.clearCallbacks()
        }
    }
}
