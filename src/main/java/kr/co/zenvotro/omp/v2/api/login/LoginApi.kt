/*
 * Retrofit POST endpoints for login, logout, user info and certification results; each sends a
 * Request as the body, and only getUserInfo is typed as BMUResponse<LoginUserInfo>, the rest as
 * Response.
 */
package kr.co.zenvotro.omp.v2.api.login

import io.reactivex.Flowable
import kr.co.zenvotro.omp.data.model.Request
import kr.co.zenvotro.omp.data.model.Response
import kr.co.zenvotro.omp.v2.api.BMUResponse
import retrofit2.http.Body
import retrofit2.http.POST

interface LoginApi {

  /**
   * A leading slash makes Retrofit resolve each path from the base URL's host root, dropping any
   * path in the base URL.
   */
  @POST("/api/ompMobilLogin")
  fun login(@Body request: Request): Flowable<Response>

  @POST("/api/ompExitUserModify")
  fun userInfoModify(@Body request: Request): Flowable<Response>

  @POST("/api/ompMobilLogOut")
  fun doLogout(@Body request: Request): Flowable<Response>

  @POST("/api/selectViewMoreLst")
  fun getUserInfo(@Body request: Request): Flowable<BMUResponse<LoginUserInfo>>

  @POST("/api/getOpenPassCertResult1")
  fun resultCertMyPass(@Body request: Request): Flowable<Response>
}
