package kr.co.zenvotro.omp.v2.main

/**
 * Request code for the group channel screen, used to match its result.
 */
private const val INTENT_REQUEST_GROUP_CHANNEL = 3001
