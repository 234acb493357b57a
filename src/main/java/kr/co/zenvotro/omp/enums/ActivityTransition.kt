/*
 * Lists transition kinds: paired in-from and out-to directions, a fade, and NONE.
 */
package kr.co.zenvotro.omp.enums

enum class ActivityTransition {
    NONE,
    IN_FROM_BOTTOM,
    OUT_TO_BOTTOM,
    IN_FROM_RIGHT,
    OUT_TO_RIGHT,
    FADE;
}
