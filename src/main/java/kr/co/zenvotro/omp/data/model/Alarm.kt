package kr.co.zenvotro.omp.data.model

import kr.co.zenvotro.omp.v2.api.BMUEmptyData
import kr.co.zenvotro.omp.v2.api.BMUResponse

/**
 * The unread-alarm count reply: datas.result is the count.
 */
typealias Alarm = BMUResponse<BMUEmptyData>
