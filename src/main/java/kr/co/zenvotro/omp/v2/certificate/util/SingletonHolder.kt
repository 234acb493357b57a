package kr.co.zenvotro.omp.v2.certificate.util

/**
 * [SingletonHolder]는 인자를 사용하여 singleton 인스턴스를 생성하는 holder입니다.
 *
 * @param <T> 만들려는 클래스
 * @param <A> 클래스 생성자 매개변수 유형
 * @property creator 생성자 매개변수를 받아 대상 클래스 인스턴스를 반환합니다.
 */
open class SingletonHolder<out T, in A>(creator: (A) -> T) {

    private var creator: ((A) -> T)? = creator
    @Volatile private var instance: T? = null

    /**
     * 객체 생성시 데이터를 가져옵니다.
     *
     * @param arg 객체 생성자 매개변수
     */
    fun getInstance(arg: A): T {
        val i = instance
        if (i  != null) {
            return i
        }

        // Re-checked under the lock so that two racing first calls create only one instance.
        return synchronized(this) {
            val i2 = instance
            if (i2 != null) {
                i2
            } else {
                val created = creator!!(arg)
                instance = created
                // The creator runs at most once, so it is released; arguments passed on later
                // calls are ignored.
                creator = null
                created
            }
        }
    }
}
