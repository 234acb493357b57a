/*
 * Drives the secure keypads under Robolectric by tapping their key views through the window root,
 * then checks what their callbacks report and what the cipher decrypts back. Private state, such
 * as the pads inside a popup, the face tables and a key's touch listener, is read by reflection
 * through field. typeDigits finds each digit's key by looking its face up in the pad's shuffled
 * mEditImg table. The keypad screen tests start KMVkeyActivityEx with a KMVkeyOption extra and use
 * the shared waitUntil until its key rows exist before typing. The last test checks that
 * KMVkeyDatabase matches PINs encrypted by two separate cipher objects.
 */
package kr.co.ixdador.kmvkeypad

import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import kr.co.ixdador.kmvkeypad.Init.KMVkeyActivityEx
import kr.co.ixdador.kmvkeypad.Init.KMVkeyPopupView
import kr.co.ixdador.kmvkeypad.Init.KMVkeyResources
import kr.co.ixdador.kmvkeypad.Main.KMVkeyCipher
import kr.co.ixdador.kmvkeypad.Main.KMVkeyNumPadMakeImage
import kr.co.ixdador.kmvkeypad.Main.KMVkeyOption
import kr.co.ixdador.kmvkeypad.Main.KMVkeypadMakeImage
import kr.co.ixdador.kmvkeypad.Main.KMVkeypadView
import kr.co.ixdador.kmvkeypad.test.KMVkeyDatabase
import kr.co.zenvotro.omp.custom.CustomKbKeyPad
import kr.co.zenvotro.omp.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class KeypadTest {
    /**
     * A plain activity, taken through setup, supplies the context and the decor view that every
     * pad here is built with.
     */
    private val host: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Supplies the digit face table that typeDigits looks each digit up in.
     */
    private val res = KMVkeyResources()

    @Suppress("UNCHECKED_CAST")
    private fun <T> Any.field(name: String): T {
        var c: Class<*>? = javaClass
        while (c != null) {
            c.declaredFields.firstOrNull { it.name == name }?.let { it.isAccessible = true; return it.get(this) as T }
            c = c.superclass
        }
        throw NoSuchFieldException(name)
    }

    /** A finger down and up on the view, delivered through its window's root as the screen does. */
    private fun tap(v: View) {
        // The centre of the view in window coordinates; sending both events to the root lets
        // ordinary hit-testing reach the key, which needs the view laid out where it is drawn.
        val at = IntArray(2).also { v.getLocationInWindow(it) }
        val x = at[0] + v.width / 2f
        val y = at[1] + v.height / 2f
        // Down and up share one timestamp; idling the main looper afterwards runs any work the key
        // posted.
        val t = SystemClock.uptimeMillis()
        for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            v.rootView.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0))
        ShadowLooper.idleMainLooper()
    }

    /** Types digits on a number pad whose key rows start at child firstRow of its layout; "<" deletes. */
    private fun typeDigits(pad: KMVkeyNumPadMakeImage, firstRow: Int, digits: String) {
        val rows = pad.mkmvNumPadLayout
        for (d in digits) {
            // Delete is the third key of the fourth key row.
            if (d == '<') { tap((rows.getChildAt(firstRow + 3) as ViewGroup).getChildAt(2)); continue }
            // The face table holds digits 1 to 9 and then 0: (d+9)%10 gives index 0 for '1', 6 for
            // '7' and 9 for '0'.
            val face = res.mKMVEditNumImg[(d - '0' + 9) % 10]
            // The face's position in the pad's current face order, which is shuffled, tells where
            // the digit's key sits.
            val slot = pad.field<Array<Int>>("mEditImg").indexOf(face)
            // Slots 0 to 8 fill three rows of three, so slot 5 is row firstRow+1, column 2; slot 9
            // is the middle key of the fourth row.
            val row = rows.getChildAt(firstRow + if (slot == 9) 3 else slot / 3) as ViewGroup
            tap(row.getChildAt(if (slot == 9) 1 else slot % 3))
        }
    }

    /**
     * Each child of the layout must be a ViewGroup or the cast fails.
     */
    private fun keyRows(layout: LinearLayout) = (0 until layout.childCount).map { layout.getChildAt(it) as ViewGroup }

    @Test
    fun numberPadFillsTheFieldWithMasksAndHandsTheEncryptedPinToItsCaller() {
        val field = TextView(host)
        val pad = CustomKbKeyPad(host, host.window.decorView)
        // inputCount adds its count as is and complete adds its count negated, so one list records
        // the order of both callbacks.
        val counts = mutableListOf<Int>()
        var result: String? = null
        pad.setDisplayTextView(field)
        pad.addCompleteListener(object : CustomKbKeyPad.OnCompleteListener {
            override fun complete(endData: String, count: Int) { result = endData; counts += -count }
            override fun inputCount(count: Int) { counts += count }
        })
        pad.showKeypad()
        ShadowLooper.idleMainLooper()
        // The number pad that CustomKbKeyPad built, read from its private field once showKeypad
        // has run.
        val numPad = pad.field<KMVkeyNumPadMakeImage>("mkeyNumPadImg")
        // The layout's first child is dropped, leaving four rows of three keys.
        val keys = keyRows(numPad.mkmvNumPadLayout).drop(1)
        assertEquals(listOf(3, 3, 3, 3), keys.map { it.childCount })
        assertTrue(keys.all { r -> (0 until r.childCount).all { (r.getChildAt(it) as ImageView).drawable != null } })

        // Row 1 is the first key row here, matching the drop(1) above.
        typeDigits(numPad, 1, "1739")

        // Three inputCount calls for the first three digits, then complete with count 4 on the
        // fourth, recorded as -4.
        assertEquals(listOf(1, 2, 3, -4), counts)
        assertEquals("****", field.text.toString())
        // A fixed 584 characters plus 32 for each of the four digits, 712 in all.
        assertEquals(584 + 4 * 32, result!!.length)
        assertEquals("1739", pad.KMVGetDecString(result))
        // Completing the input closes the popup.
        assertFalse(pad.field<PopupWindow>("mPopupWindow").isShowing)
    }

    @Test
    fun numberPadReportsRepeatedAndSequentialRunsAndDeletesTheLastDigit() {
        val pad = KMVkeyPopupView(host, host.window.decorView)
        val calls = mutableListOf<Int>()
        // Maximum length 6; each value the pad reports is appended in order.
        pad.KMVCreatePopNumPad(6, { calls += it }, false)
        ShadowLooper.idleMainLooper()

        typeDigits(pad.field("mkeyNumPadImg"), 1, "567<9990")

        // Traced against "567<9990": 1 and 2 for 5 and 6, then 1002 ahead of 3 for 7; the delete
        // reports 2; the three 9s give 3, 4, then 1001 ahead of 5; the 0, the sixth digit, gives
        // 1001 and 1004 and no count.
        assertEquals(listOf(1, 2, 1002, 3, 2, 3, 4, 1001, 5, 1001, 1004), calls)
        // The delete removed 7, so the stored input decrypts to 569990.
        assertEquals("569990", pad.KMVGetDecString(pad.KMVGetE2EStr()))
    }

    @Test
    fun qwertyPadShowsItsKeysAndEncryptsWhatIsTyped() {
        val pad = KMVkeyPopupView(host, host.window.decorView)
        val calls = mutableListOf<Int>()
        pad.KMVCreatePopUpQwertyPad(10, { calls += it }, false)
        ShadowLooper.idleMainLooper()
        val qwerty = pad.field<KMVkeypadMakeImage>("mkeypadImg")
        val rows = keyRows(qwerty.mKMVkeypadLayout).drop(1)
        val faces = qwerty.field<Array<IntArray>>("mkeypadImg")
        // Faces are indexed by key row and column, and a zero entry is counted as no key.
        val keys = rows.indices.map { r -> (0 until rows[r].childCount).count { faces[r][it] != 0 } }
        assertEquals(listOf(10, 10, 9, 9, 4), keys)

        // Each face is looked up by value, so the tap lands on its key wherever the layout put it;
        // the assertions below show these two type a and 7.
        for (face in listOf(R.drawable.kmv_sa, R.drawable.kmv_sn7)) {
            val r = faces.indexOfFirst { it.contains(face) }
            tap(rows[r].getChildAt(faces[r].indexOf(face)))
        }
        // The fourth child of the bottom row adds no character; the callback gets 1004 for it.
        tap(rows[4].getChildAt(3))

        assertEquals(listOf(1, 2, 1004), calls)
        assertEquals("a7", pad.KMVGetDecString(pad.KMVGetE2EStr()))

        // built a second time on the same object: its keys still carry their characters after a shuffle
        qwerty.KMVMakekeypad(qwerty.mKMVkeypadLayout, TextView(host))
        tap(rows[4].getChildAt(1))
        // Rows are read again after the rebuild, while faces is the table array read before it.
        val again = keyRows(qwerty.mKMVkeypadLayout).drop(1)
        val r = faces.indexOfFirst { it.contains(R.drawable.kmv_sb) }
        tap(again[r].getChildAt(faces[r].indexOf(R.drawable.kmv_sb)))
        tap(again[4].getChildAt(3))
        // Only b decrypts, so nothing typed before the rebuild remains in the input.
        assertEquals("b", pad.KMVGetDecString(pad.KMVGetE2EStr()))
    }

    @Test
    fun popupPadsAreBuiltAfreshWhenOpenedAgainOnTheSameInstance() {
        val pad = KMVkeyPopupView(host, host.window.decorView)
        val calls = mutableListOf<Int>()
        // The pad is created twice before typing; mkeyNumPadImg is read after the second call, and
        // its keys must take the digits.
        repeat(2) { pad.KMVCreatePopNumPad(4, { calls += it }, false); ShadowLooper.idleMainLooper() }
        typeDigits(pad.field("mkeyNumPadImg"), 1, "1739")
        assertEquals("1739", pad.KMVGetDecString(pad.KMVGetE2EStr()))

        // After endKMVNumpad a newly created pad starts from an empty input, so only 2468
        // decrypts.
        pad.endKMVNumpad()
        pad.KMVCreatePopNumPad(4, { calls += it }, false)
        ShadowLooper.idleMainLooper()
        typeDigits(pad.field("mkeyNumPadImg"), 1, "2468")
        assertEquals("2468", pad.KMVGetDecString(pad.KMVGetE2EStr()))

        // cancel, then the QWERTY pad, opened twice: one edit row with its OK shown, and five key rows
        tap((pad.field<LinearLayout>("mPopUpLayout").getChildAt(0) as ViewGroup).getChildAt(0))
        repeat(2) { pad.KMVCreatePopUpQwertyPad(10, { calls += it }, false); ShadowLooper.idleMainLooper() }
        val layout = pad.field<LinearLayout>("mPopUpLayout")
        // Six children: the edit row and five key rows, with nothing left over from the first
        // build.
        assertEquals(6, layout.childCount)
        assertEquals(View.VISIBLE, (layout.getChildAt(0) as ViewGroup).getChildAt(2).visibility)
    }

    @Test
    fun nativeRandomFailureFallsBackToAValueInRange() {
        val cipher = KMVkeyCipher()
        // Swaps the private kmvkeyjni field for an object whose KcaRandom returns -401 on every
        // call; the result must still fall in 0 until 10.
        KMVkeyCipher::class.java.getDeclaredField("kmvkeyjni").apply { isAccessible = true }
            .set(cipher, object : KMVkeyJni() { override fun KcaRandom() = -401 })
        assertTrue(cipher.KMVkeyKcaRandom(10) in 0 until 10)
    }

    private fun keypadScreen(type: Int, max: Int): KMVkeyActivityEx {
        // A maximum of 0 leaves the length open, as the first screen test shows.
        val option = KMVkeyOption().apply { setKMVKeypadType(type); setKMVkeyMexLength(max); setKMVKeypadTitle("PIN", "Password", "Enter it") }
        val screen = Robolectric.buildActivity(KMVkeyActivityEx::class.java, Intent().putExtra("KMVkeyOption", option)).setup().get()
        // Polls, idling the main looper, until the screen's layout has three children and the
        // third holds the key rows.
        waitUntil { screen.mKMVActivityLayout.childCount == 3 && (screen.mKMVActivityLayout.getChildAt(2) as ViewGroup).childCount > 0 }
        return screen
    }

    /** The pad that the screen's keys report to (the screen keeps no reference to it). */
    private fun numPadOf(screen: KMVkeyActivityEx): KMVkeyNumPadMakeImage {
        val key = ((screen.mKMVActivityLayout.getChildAt(2) as ViewGroup).getChildAt(0) as ViewGroup).getChildAt(0)
        // mListenerInfo and mOnTouchListener are View's private fields; the listener is an
        // inner-class object, and its this$0 field is the enclosing pad.
        return key.field<Any>("mListenerInfo").field<Any>("mOnTouchListener").field("this$0")
    }

    @Test
    fun keypadScreenReturnsTheEncryptedInputAsData() {
        // no length limit: the input is handed back on OK
        val screen = keypadScreen(2, 0)
        // On the screen's pad, the key rows start at child 0 of the layout.
        typeDigits(numPadOf(screen), 0, "25801")
        assertEquals(5, screen.mKMVActivityEditPassword.length())
        tap(screen.mKMVActivityOK)

        // With no limit, nothing happens until OK; then the screen finishes with RESULT_OK and the
        // encrypted input under data.
        assertTrue(screen.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals("25801", KMVkeyCipher().KMVGetDecString(shadowOf(screen).resultIntent.getStringExtra("data")))

        // with a limit, the last digit hands it back
        val full = keypadScreen(2, 4)
        // The fourth digit reaches the maximum of 4, so the screen finishes without OK.
        typeDigits(numPadOf(full), 0, "2580")
        assertTrue(full.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(full).resultCode)
        assertEquals("2580", KMVkeyCipher().KMVGetDecString(shadowOf(full).resultIntent.getStringExtra("data")))
    }

    @Test
    fun keypadScreenGivesNoDataWhenEmptyAndCancelsWithoutResult() {
        val empty = keypadScreen(2, 4)
        // OK on an empty field still returns RESULT_OK, but the result intent carries no data
        // extra.
        tap(empty.mKMVActivityOK)
        assertEquals(Activity.RESULT_OK, shadowOf(empty).resultCode)
        assertNull(shadowOf(empty).resultIntent.getStringExtra("data"))

        // OK touched before a pad (and its cipher) is made for the screen's buttons
        val early = keypadScreen(2, 4)
        // A second KMVkeypadView is built for this screen before OK is tapped.
        KMVkeypadView(early, res, early)
        tap(early.mKMVActivityOK)
        assertTrue(early.isFinishing)
        assertNull(shadowOf(early).resultIntent.getStringExtra("data"))

        val qwerty = keypadScreen(1, 8)
        // Cancel on the QWERTY screen ends it with RESULT_CANCELED.
        tap(qwerty.mKMVActivityCancel)
        assertTrue(qwerty.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(qwerty).resultCode)
    }

    @Test
    fun testDatabaseComparesStoredAndTypedPinsByTheirPlainText() {
        // Encrypts a PIN on its own KMVkeyCipher: init and key generation, each digit encrypted
        // and added, then a header built from the length and the data put in front.
        fun e2e(pin: String) = KMVkeyCipher().run {
            KMVkeyKcryptoInit(); KMVkeyKcaSKgen()
            pin.forEach { KMVkeyE2EEncStr(KMVkeyKeyEnc(it.toString())) }
            KMVkeyGetE2EHeader(pin.length, KMVkeyGetInputEncData()) + KMVkeyGetInputEncData()
        }
        val db = KMVkeyDatabase(host)
        db.db_Insert("kim", e2e("2468"))
        assertTrue(db.db_Check("kim"))
        // The two e2e values come from separate cipher objects, yet they compare equal for the
        // same PIN and unequal for 2469.
        assertTrue(db.db_Compare("kim", e2e("2468")))
        assertFalse(db.db_Compare("kim", e2e("2469")))
    }
}
