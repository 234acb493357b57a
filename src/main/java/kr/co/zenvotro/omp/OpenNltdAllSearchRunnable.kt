package kr.co.zenvotro.omp

import kr.co.zenvotro.omp.enums.DealType
import kr.co.zenvotro.omp.util.ActivityUtil

/**
 * 전체 거래유형(DealType.ALL)으로 종목 검색 화면을 결과 요청과 함께 여는 class
 */
class OpenNltdAllSearchRunnable(
    private val webFragment: WebFragment
) : Runnable {

    override fun run() {
        // Request code 100 keeps this result apart from NICE_CHECK's 101, which also reports back
        // to webFragment.
        ActivityUtil.startOrderSearchActivityResult(
            webFragment.requireActivity(), webFragment, DealType.ALL, 100
        )
    }
}
