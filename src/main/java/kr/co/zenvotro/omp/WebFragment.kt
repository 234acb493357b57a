package kr.co.zenvotro.omp

private const val AB_TAG = "AndroidBridge"
