/*
 * Names four certificate operations: import, export, delete and sign.
 */
package kr.co.zenvotro.omp.v2.certificate

enum class CertActionType {
    CERT_IMPORT,
    CERT_EXPORT,
    CERT_DELETE,
    CERT_SIGN
}
