package kr.co.zenvotro.omp.enums

/**
 * rCode of the backend's replies, compared as strings.
 */
enum class NetworkType(val type: String) {
    SUCCESS("0000");
}
