/*
 * An empty generic marker interface, whose type parameter T is unused here.
 */
package kr.co.zenvotro.omp.base

interface BaseView<T>
