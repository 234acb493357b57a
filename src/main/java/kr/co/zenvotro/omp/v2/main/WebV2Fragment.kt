package kr.co.zenvotro.omp.v2.main

/**
 * These keys are private to this file, so other files cannot use them.
 */
private const val KEY_SERVER_URL = "server.url"
private const val KEY_WEB_HASHMAP = "web.hashmap"
