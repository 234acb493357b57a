package kr.co.zenvotro.omp

/**
 * A screen (class name), page, tab and message that a link or push asks the home screen to open.
 * Each subscribe call takes its value once.
 */
object DeepLinker {
    var screen: String? = null
    var url: String? = null
    var tab: Int = 0
    var message: String = ""

    fun subscribeScreen(): String? = screen.also { screen = null }

    fun subscribeUrl(): String? = url.also { url = null }

    fun subscribeTab(): Int = tab.also { tab = 0 }

    fun subscribeMessage(): String = message.also { message = "" }
}
