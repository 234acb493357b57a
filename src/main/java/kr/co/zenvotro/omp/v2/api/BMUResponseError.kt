/*
 * Defines an open Throwable subtype that carries the server or default error message.
 */
package kr.co.zenvotro.omp.v2.api

open class BMUResponseError(message: String) : Throwable(message)
