/*
 * Declares a class with no properties or methods, so it carries no data.
 */
package kr.co.zenvotro.omp.v2.api

class BMUEmptyData
