package kr.co.zenvotro.omp.ui.main

/**
 * The v1 home screen.
 */
typealias MainNewActivity = WebMainActivity
