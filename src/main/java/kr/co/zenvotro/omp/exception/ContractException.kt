/*
 * Exception for contract flows that holds a string error code and optional message, with a nested
 * enum that maps codes to ContractErrType values for specific handling.
 */
package kr.co.zenvotro.omp.exception

class ContractException : Exception {

    var code: String? = ""
    override var message: String = ""

    companion object {
        @JvmStatic
        fun getContractException(error: ContractException) : ContractException {
            return error
        }
    }

    constructor(code: String) {
        this.code = code
        getContractException(this)
    }

    /**
     * The message goes both to the superclass and to the overriding field, so the two hold the
     * same text.
     */
    constructor(message: String, code: String) : super(message) {
        this.message = message
        this.code = code
    }

    enum class ContractErrType(val type: String) {
        ERR_NONE(""),
        ERR_QUOTA_BOOK_INVALID_CI("9800"),
        ERR_CERTIFICATE_RENEWAL("9955");

        companion object {
            @JvmStatic
            fun getType(type: String?): ContractErrType {
                if (!type.isNullOrEmpty()) {
                    for (eType in ContractErrType.values()) {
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
