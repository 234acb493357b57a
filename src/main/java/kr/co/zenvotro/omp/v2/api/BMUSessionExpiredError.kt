/*
 * Subclass of BMUResponseError, so handlers must test for it first.
 */
package kr.co.zenvotro.omp.v2.api

class BMUSessionExpiredError(message: String) : BMUResponseError(message)
