package kr.co.zenvotro.omp.ui.order

class OrderRegistActivity {
    companion object {
        // digits of the account PIN entered on the keypad (custom/CustomKbKeyPad)
        const val KEYPAD_COUNT = 4
    }
}
