/*
 * Robolectric tests run SKFidoManager's register, authenticate, transaction confirm, compact sign
 * and deregister against a FidoServer on a local port, with Authenticator answering as the picker
 * app through OutsideApps. setUp resets the SDK singletons, installs the Authenticator package,
 * builds an activity and points the manager at the server and app id; tearDown stops the server.
 * The fido helper turns one callback into a "requestCode/resultCode/message" string after pumping
 * OutsideApps until it arrives, so each assertion checks all three.
 */
package com.dalronia.openpass.interfacelib

import android.app.Activity
import com.dalronia.openpass.interfacelib.internal.fido.FIDOActivity
import com.sun.net.httpserver.HttpServer
import org.junit.After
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
import stubs.fido.Authenticator
import stubs.fido.FidoServer
import stubs.keystore.AndroidKeyStoreProvider
import stubs.mypass.MyPassApp
import stubs.mypass.OutsideApps
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import java.util.Base64

/** H4: SKFidoManager against the FIDO server stand-in and the authenticator's picker. */
@RunWith(RobolectricTestRunner::class)
class SKFidoManagerTest {
    /**
     * Port 0 lets the system pick a free port; setUp passes the server's resulting base URL to the
     * manager.
     */
    private val server = FidoServer.start(0)
    private val authenticator = Authenticator()
    private val outside = OutsideApps(MyPassApp(), authenticator)
    private lateinit var screen: Activity

    @Before
    fun setUp() {
        AndroidKeyStoreProvider.install()
        SKCertManagerTest.resetSdk()
        // The Authenticator package is installed into the application's package manager; the last
        // test deletes it.
        Authenticator.install(RuntimeEnvironment.getApplication())
        screen = Robolectric.buildActivity(Activity::class.java).setup().get()
        SKFidoManager.setUrl(server.baseUrl())
        // The server keys registrations as app id, "|", user id, which is why the assertions look
        // up "omp|" plus the user.
        SKFidoManager.setAppID("omp")
    }

    @After
    fun tearDown() = server.stop()

    /** Runs one FIDO call to its end; its (requestCode, resultCode, message). */
    private fun fido(call: (SKCallback.MessageCallback) -> Unit): String {
        var result: String? = null
        call(SKCallback.MessageCallback { requestCode, resultCode, message -> result = "$requestCode/$resultCode/$message" })
        outside.runUntil { result != null }
        return result!!
    }

    @Test
    fun registerAuthenticateConfirmAndDeregisterReachTheServer() {
        // Every FIDO call reports request code 11 here, with result 0 on success.
        assertEquals("11/0/성공", fido { SKFidoManager.register(screen, "hong", it) })
        assertEquals(Authenticator.AAID, server.registrations["omp|hong"]!!.getString("aaid"))
        assertEquals("11/0/성공", fido { SKFidoManager.authenticate(screen, "hong", false, it) })
        assertEquals("11/0/성공", fido { SKFidoManager.transactionConfirm(screen, "hong", "100주 매도", it) })

        // compact sign: the key made for it goes to the server and signs what the app asks
        assertEquals("11/0/성공", fido { SKFidoManager.authenticate(screen, "hong", true, it) })
        // The public key is a URL-safe base64 X.509 key, and the server must hold the same value
        // for that user.
        val pub = SKFidoManager.getCompactSignPubKey()
        assertEquals(pub, server.compactSignKeys["omp|hong"])
        val verifier = Signature.getInstance("SHA256withECDSA")
        verifier.initVerify(KeyFactory.getInstance("EC").generatePublic(X509EncodedKeySpec(Base64.getUrlDecoder().decode(pub))))
        verifier.update("주문".toByteArray())
        // compactSign returns an ECDSA signature over SHA-256 that must verify with that key on
        // the same bytes.
        assertTrue(verifier.verify(SKFidoManager.compactSign("주문".toByteArray())))

        assertEquals("11/0/FIDO 해지가 완료되었습니다.", fido { SKFidoManager.deregister(screen, "hong", it) })
        // Deregistering removes the user's record from the server.
        assertTrue(server.registrations.isEmpty())
    }

    @Test
    fun failuresComeBackWithTheirMessages() {
        // no registration on the server: its request carries no session
        assertEquals("11/-1/Request message returned null from RP server.", fido { SKFidoManager.authenticate(screen, "kim", false, it) })
        // the user cancels in the picker
        authenticator.cancel = true
        // With cancel set, the picker refuses, the callback carries -1 with the cancel message,
        // and nothing is registered.
        assertEquals("11/-1/FIDO 등록을 취소하였습니다. (오류코드 : 0x0000002)", fido { SKFidoManager.register(screen, "kim", it) })
        assertTrue(server.registrations.isEmpty())
        // a server that answers an error status with no body
        val failing = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        // A body length of -1 sends the 500 status with no body.
        failing.createContext("/") { it.sendResponseHeaders(500, -1); it.close() }
        failing.start()
        // The manager is pointed at the failing server, and the next register reports that the
        // server returned nothing.
        SKFidoManager.setUrl("http://127.0.0.1:" + failing.address.port)
        assertEquals("11/-1/Server returned null", fido { SKFidoManager.register(screen, "kim", it) })
        failing.stop(0)
        // without a server URL, or a user id, nothing starts
        SKFidoManager.setUrl(null)
        // With the URL cleared, register still answers -1, whatever the message.
        assertTrue(fido { SKFidoManager.register(screen, "kim", it) }.startsWith("11/-1/"))
        // An empty user id is refused with 1100 before any request.
        assertEquals("11/1100/One ore more parameters are empty.", fido { SKFidoManager.register(screen, "", it) })
        // No activity is left queued to start after these refusals.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }

    @Test
    fun withoutTheAuthenticatorAppFidoActivityStops() {
        // With the Authenticator package deleted, register still starts FIDOActivity, which this
        // test builds from the intent it was given.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).deletePackage(Authenticator.PKG)
        SKFidoManager.register(screen, "lee") { _, _, _ -> }
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val activity = Robolectric.buildActivity(FIDOActivity::class.java, started).setup().get()
        // Without the package, FIDOActivity finishes at once and the server gets no registration.
        assertTrue(activity.isFinishing)
        assertFalse(server.registrations.containsKey("omp|lee"))
    }
}
