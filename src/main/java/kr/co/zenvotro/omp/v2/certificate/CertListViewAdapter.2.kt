package kr.co.zenvotro.omp.v2.certificate

import android.os.Build
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlin.math.abs

/**
 * Input must match "yyyy.MM.dd". Otherwise either branch's parse throws.
 */
fun String.daysRemain(): Long {
  var result = 0L

  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
    val now = LocalDate.now()
    val format = DateTimeFormatter.ofPattern("yyyy.MM.dd")
    val parsed = LocalDate.parse(this, format)

    // Counts calendar days, so the result is negative when the date has already passed.
    result = ChronoUnit.DAYS.between(now, parsed)
  } else {
    val now = Date()
    val dFormat = SimpleDateFormat("yyyy.MM.dd")
    val parsed = dFormat.parse(this)
    // abs() means this branch never returns a negative value. The conversion truncates, so 36
    // hours ahead gives 1.
    val diff = abs(parsed.time - now.time)

    result = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS)
  }

  return result
}
