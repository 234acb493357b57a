/*
 * Holds one public int constant, _all, fixed at zero, for other code.
 */
package kr.co.zenvotro.omp;

public class BR {
  public static final int _all = 0;
}
