/*
 * Exception that carries a string error code, with a nested enum that turns such codes into
 * ChatErrType values so callers can branch on specific chat failures.
 */
package kr.co.zenvotro.omp.exception

class ChatException : Exception {

    var code: String? = ""
    /**
     * Overrides Throwable's message as a non-null, settable field; the code-only constructor
     * leaves it as the empty string.
     */
    override var message: String = ""

    companion object {
        @JvmStatic
        fun getChatException(error: ChatException) : ChatException {
            return error
        }
    }

    constructor(code: String) {
        this.code = code
        getChatException(this)
    }

    constructor(message: String, code: String) : super(message) {
        this.message = message
        this.code = code
    }

    enum class ChatErrType(val type: String) {
        ERR_NONE(""),
        ERR_USERINFO_MODIFY("9101");

        companion object {
            @JvmStatic
            fun getType(type: String?): ChatErrType {
                if (!type.isNullOrEmpty()) {
                    for (eType in ChatErrType.values()) {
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
