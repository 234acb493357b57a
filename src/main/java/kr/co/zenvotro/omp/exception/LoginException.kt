/*
 * Login failure exception that stores a server-style string code and optional message, and whose
 * nested enum turns that code into a LoginErrType so callers can choose a response per case.
 */
package kr.co.zenvotro.omp.exception

class LoginException : Exception {

    var code: String? = ""
    override var message: String = ""

    companion object {
        @JvmStatic
        fun getLoginException(error: LoginException) : LoginException {
            return error
        }
    }

    /**
     * Only the code is set here; message keeps its empty-string initial value, and nothing is
     * passed to the superclass.
     */
    constructor(code: String) {
        this.code = code
        getLoginException(this)
    }

    constructor(message: String, code: String) : super(message) {
        this.message = message
        this.code = code
    }

    enum class LoginErrType(val type: String) {
        ERR_NONE(""),
        ERR_SERVICE_SIGN("9001"),
        ERR_UPDATE_AUTH_INFO("9002"),
        ERR_PASSWORD_CONFIRM_FAIL("9003"),
        ERR_PASSWORD_COUNT_EXCEED("9004"),
        ERR_ID_WITHOUT_AUTH_INFO("9005"),
        ERR_PASSWORD_FIND_MOVE("9007");

        companion object {
            @JvmStatic
            fun getType(type: String?): LoginErrType {
                if (!type.isNullOrEmpty()) {
                    for (eType in LoginErrType.values()) {
                        if (eType.type == type) {
                            return eType
                        }
                    }
                }
                return ERR_NONE
            }
        }
    }

}
