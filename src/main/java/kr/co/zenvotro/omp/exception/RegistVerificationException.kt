/*
 * Exception for registration verification that carries a string code and optional message; its
 * nested enum maps the code to a RegistVerificationErrType for per-case handling.
 */
package kr.co.zenvotro.omp.exception

class RegistVerificationException : Exception {

    /**
     * Declared nullable, though both constructors assign a non-null value.
     */
    var code: String? = ""
    override var message: String = ""

    companion object {
        @JvmStatic
        fun getRegistVerificationException(error: RegistVerificationException) : RegistVerificationException {
            return error
        }
    }

    constructor(code: String) {
        this.code = code
        getRegistVerificationException(this)
    }

    constructor(message: String, code: String) : super(message) {
        this.message = message
        this.code = code
    }

    /**
     * Some codes also appear in other error enums, such as "9101" in ChatErrType and "9001" and
     * "9002" in LoginErrType, so the same code resolves to a different constant depending on which
     * exception's enum is consulted.
     */
    enum class RegistVerificationErrType(val type: String) {
        ERR_NONE(""),
        ERR_USERINFO_MODIFY("9101"),
        ERR_SERVICE_SIGN("9001"),
        ERR_UPDATE_AUTH_INFO("9002"),
        ERR_REGISTERED_COMPANY("9202"),
        ERR_SECURITIES_ACCOUNT_MANAGEMENT("9103");

        companion object {
            @JvmStatic
            fun getType(type: String?): RegistVerificationErrType {
                if (!type.isNullOrEmpty()) {
                    for (eType in RegistVerificationErrType.values()) {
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
