/*
 * Shows certificates in a RecyclerView, one list_cert_item row each, and reports taps through the
 * onClick callback passed to the constructor. Each holder remembers the certificate it last bound.
 * Its click listener is installed once at creation, so after recycling it still passes the
 * certificate the row currently shows. updateData swaps in the whole list and redraws every row.
 * daysRemain turns an expiry string into the day count shown on each row.
 */
package kr.co.zenvotro.omp.v2.certificate

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lumensoft.ks.KSCertificate
import kr.co.zenvotro.omp.R
import android.os.Build
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlin.math.abs

class CertListViewAdapter(
    private var certList: List<KSCertificate>, 
    private val onClick : (KSCertificate)->Unit)
:
    RecyclerView.Adapter<CertListViewAdapter.CertViewHolder>() {

    class CertViewHolder(itemView: View, onClick: (KSCertificate) -> Unit) : RecyclerView.ViewHolder(itemView) {
        private val tvCertItemName : TextView = itemView.findViewById(R.id.tvCertItemName)
        private val tvCertType : TextView = itemView.findViewById(R.id.tvCertType)
        private val tvCertAuthor : TextView = itemView.findViewById(R.id.tvCertAuthor)
        private val tvCertMethod : TextView = itemView.findViewById(R.id.tvCertMethod)
        private val tvCertValidUntil : TextView = itemView.findViewById(R.id.tvCertValidUntil)
        private val tvRemain : TextView = itemView.findViewById(R.id.tvCertRemain)
        /**
         * Null until the first bind, so a tap before then does nothing.
         */
        private var currentCert : KSCertificate? = null

        init {
            itemView.setOnClickListener {
                currentCert?.let { toPass -> onClick(toPass) }
            }   
        }

        fun bind(certificate: KSCertificate) {
            tvCertItemName.text = certificate.subjectName
            tvCertType.text = certificate.policy
            tvCertAuthor.text = certificate.issuerName
            // Fixed label, the same for every certificate.
            tvCertMethod.text = "비밀번호"
            tvCertValidUntil.text = certificate.expiredTime
            // Throws if expiredTime does not match yyyy.MM.dd, because daysRemain parses it.
            tvRemain.text = "${certificate.expiredTime.daysRemain()} 일"
            currentCert = certificate
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CertViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_cert_item, parent, false)
        return CertViewHolder(view, onClick)
    }

    override fun onBindViewHolder(holder: CertViewHolder, position: Int) {
        holder.bind(certList[position])
    }

    override fun getItemCount(): Int {
        return certList.size
    }

    fun updateData(netList : List<KSCertificate>) {
        // Replaces the whole list, so every visible row is rebound rather than animated item by
        // item.
        certList = netList
        notifyDataSetChanged()
    }
}

/**
 * Expects the string in yyyy.MM.dd format. On API 26 and later the result is signed: an expiry ten
 * days ahead gives 10, today gives 0, and ten days ago gives -10. The older branch measures from
 * the current instant to midnight of the expiry date, takes the absolute value and truncates. As a
 * result, a past date comes out positive, and a future date loses its partial day, so 9.6 days
 * gives 9.
 */
fun String.daysRemain(): Long {
  var result = 0L

  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
    val now = LocalDate.now()
    val format = DateTimeFormatter.ofPattern("yyyy.MM.dd")
    val parsed = LocalDate.parse(this, format)

    result = ChronoUnit.DAYS.between(now, parsed)
  } else {
    val now = Date()
    val dFormat = SimpleDateFormat("yyyy.MM.dd")
    val parsed = dFormat.parse(this)
    val diff = abs(parsed.time - now.time)

    result = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS)
  }

  return result
}
