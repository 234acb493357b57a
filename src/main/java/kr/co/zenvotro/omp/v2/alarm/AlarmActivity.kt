/*
 * Shows the signed-in user's alarms as a list made of one header row, month titles and one row per
 * alarm, and lets the user delete read alarms or mark every alarm as read. The list is fetched
 * through AlarmFetchr on an IO thread, and each result rebuilds the adapter on the main thread.
 * The header's two buttons take sequence numbers from the current adapter and send them in one
 * request. On success the list is fetched again, so after an update the screen shows the server's
 * list.
 */
package kr.co.zenvotro.omp.v2.alarm

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kr.co.zenvotro.omp.BaseApplication
import kr.co.zenvotro.omp.R
import kr.co.zenvotro.omp.data.model.Response
import kr.co.zenvotro.omp.extension.toGone
import kr.co.zenvotro.omp.extension.toVisible
import kr.co.zenvotro.omp.v2.api.processCommonResponseError
import kr.co.zenvotro.omp.v2.api.alarm.AlarmFetchr
import kr.co.zenvotro.omp.v2.api.alarm.AlarmV2
import kr.co.zenvotro.omp.v2.main.BaseSessionActivity

import timber.log.Timber

/**
 * 알림 리스트 액티비티
 */
class AlarmActivity : BaseSessionActivity() {

    /**
     * A new adapter replaces this one on every load, and the header buttons read from whichever
     * adapter is current when they are tapped.
     */
    private lateinit var alarmListAdapter: AlarmListAdapter

    /**
     * Holds the fetch and update subscriptions that this screen starts.
     */
    private val disposable = CompositeDisposable()

    companion object {
        fun newIntent(packageContext: Context): Intent {
            return Intent(packageContext, AlarmActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_v2_alarm)


        findViewById<FrameLayout>(R.id.layout_back)
            .setOnClickListener { onBackPressed() }

        findViewById<RecyclerView>(R.id.alarm_list_view).layoutManager = LinearLayoutManager(this)

        // Installs an adapter with only the header cell before the fetch returns, so
        // alarmListAdapter is initialised before any header button can be tapped.
        updateAlarmList()
        getAlarmList()
    }

    private fun updateAlarmList(alarmList: List<AlarmV2> = emptyList()) {

        alarmListAdapter = AlarmListAdapter(alarmList)
        findViewById<RecyclerView>(R.id.alarm_list_view).adapter = alarmListAdapter
    }

    private fun getAlarmList() {
        disposable.add(
            AlarmFetchr.searchList(BaseApplication.getInstance().localLoginData.userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap {

                    // An empty result still yields an empty list, so the adapter is rebuilt with
                    // just the header instead of keeping the old rows.
                    it.getResultList().defaultIfEmpty(emptyList())
                }
                .subscribe(
                    {
                        updateAlarmList(it)
                    },
                    {
                        processCommonResponseError(this, it)
                    }
                )
        )
    }

    private fun deleteAlarmsAlreadyRead() {
        // 이미 읽은 알림 삭제 처리
        val alarmsToBeDeleted = alarmListAdapter.getAllReadAlarms()
        Timber.d(alarmsToBeDeleted.toString())
        updateAlarms(alarmsToBeDeleted, AlarmFetchr::deleteRead)
    }

    private fun setAlarmsToBeRead() {
        // 모든 알림 읽음 처리
        val alarmsToBeRead = alarmListAdapter.getAllUnreadAlarms()
        Timber.d(alarmsToBeRead.toString())
        updateAlarms(alarmsToBeRead, AlarmFetchr::updateRead)
    }

    /**
     * Sends the alarms' numbers in one call, then reloads the list from the server.
     */
    private fun updateAlarms(seqNoList: List<String>, update: (String, String) -> Flowable<Response>) {
        // With nothing to send, both the request and the reload are skipped.
        if (seqNoList.isEmpty()) {
            return
        }
        // The numbers are comma-joined into one argument, so ["12", "15"] becomes "12,15".
        disposable.add(
            update(BaseApplication.getInstance().localLoginData.userId, seqNoList.joinToString(","))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ getAlarmList() }, { processCommonResponseError(this, it) })
        )
    }

    private inner class AlarmListAdapter(alarmList: List<AlarmV2>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Flat row model in which index 0 is always the header, followed by month titles and alarm
         * rows in input order.
         */
        private val alarmCellList = mutableListOf<AlarmCell>()

        init {

            alarmCellList.add(AlarmCell.AlarmHeaderCell)

            // Holds the year-month prefix of the previous kept alarm. A title is added whenever
            // the prefix changes, so a month that reappears after a different month gets a second
            // title.
            var lastYearMonth = ""

            alarmList.forEach {
                // Alarms whose ANC_DATE is null or shorter than seven characters are left out of
                // the list entirely.
                if ((it.ANC_DATE?.length ?: 0) >= 7) {
                    val yearMonth = it.ANC_DATE?.substring(IntRange(0, 6))

                    if (yearMonth != null && lastYearMonth != yearMonth) {
                        lastYearMonth = yearMonth
                        // The seven-character prefix is split on '-'. parseInt drops a leading
                        // zero, so a month part of "03" gives a title ending in 3월.
                        val ymList = yearMonth.split("-")

                        val year = ymList[0]
                        val month = Integer.parseInt(ymList[1])

                        val monthTitle = "$year" + "년 ${month}월"
                        alarmCellList.add(AlarmCell.AlarmMonthTitleCell(monthTitle))
                    }
                    alarmCellList.add(AlarmCell.AlarmContentCell(it.copy()))
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Reverses the mapping done in getItemViewType.
            val alarmCellKind = AlarmCellKind.fromInt(viewType)

            return when (alarmCellKind) {
                AlarmCellKind.HEADER -> {
                    val view = layoutInflater.inflate(R.layout.alarm_v2_list_header, parent, false)
                    AlarmHeaderHolder(view)
                }

                AlarmCellKind.MONTH_TITLE -> {
                    val view = layoutInflater.inflate(R.layout.alarm_v2_list_month, parent, false)
                    AlarmMonthTitleHolder(view)
                }

                AlarmCellKind.CONTENT -> {
                    val view = layoutInflater.inflate(R.layout.alarm_v2_list_item, parent, false)
                    AlarmContentHolder(view)
                }
            }
        }

        override fun getItemCount(): Int {
            return alarmCellList.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

            val alarmCell = alarmCellList[position]

            // The header cell needs no binding because its buttons are wired once in
            // AlarmHeaderHolder.
            return when (alarmCell) {
                is AlarmCell.AlarmHeaderCell -> {

                }

                is AlarmCell.AlarmMonthTitleCell -> {
                    (holder as AlarmMonthTitleHolder).bind(alarmCell.monthTitle)
                }

                is AlarmCell.AlarmContentCell -> {
                    (holder as AlarmContentHolder).bind(alarmCell.alarm)
                }
            }

        }

        override fun getItemViewType(position: Int): Int {
            val alarmCell = alarmCellList[position]

            return when (alarmCell) {
                is AlarmCell.AlarmHeaderCell -> AlarmCellKind.HEADER.value

                is AlarmCell.AlarmMonthTitleCell -> AlarmCellKind.MONTH_TITLE.value

                is AlarmCell.AlarmContentCell -> AlarmCellKind.CONTENT.value
            }
        }

        fun getAllReadAlarms(): List<String> {
            return filterAlarms("Y")
        }

        fun getAllUnreadAlarms(): List<String> {
            return filterAlarms("N")
        }

        /**
         * Returns the SEQNO values of alarm rows whose ANC_YN equals the given flag. Header and
         * title cells never match.
         */
        private fun filterAlarms(ancYN: String): List<String> {
            val filteredList =
                alarmCellList.filter {
                    it is AlarmCell.AlarmContentCell
                            && it.alarm.ANC_YN == ancYN
                            && it.alarm.SEQNO != null
                }

            // Only content cells with a SEQNO pass the filter, so neither the cast nor the !! can
            // fail.
            return filteredList.map {(it as AlarmCell.AlarmContentCell).alarm.SEQNO!!}
        }
    }

    /**
     * The handlers call the activity's methods, which read the adapter that is current at click
     * time.
     */
    private inner class AlarmHeaderHolder(view: View) : RecyclerView.ViewHolder(view) {
        init {
            itemView.findViewById<TextView>(R.id.tv_delete_already_read)
                .setOnClickListener {
                    deleteAlarmsAlreadyRead()
                }

            itemView.findViewById<TextView>(R.id.tv_set_all_read)
                .setOnClickListener {
                    setAlarmsToBeRead()
                }
        }
    }

    private inner class AlarmMonthTitleHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(monthTitle: String) {
            itemView.findViewById<TextView>(R.id.tv_month_title).text = monthTitle
        }
    }

    private inner class AlarmContentHolder(view: View) : RecyclerView.ViewHolder(view) {

        private lateinit var alarm: AlarmV2

        /**
         * Sets every view on each bind because holders are reused across rows.
         */
        fun bind(_alarm: AlarmV2) {
            this.alarm = _alarm

            itemView.findViewById<TextView>(R.id.tv_alarm_kind).text = alarm.ANC_TP_NAME
            itemView.findViewById<TextView>(R.id.tv_alarm_content).text = alarm.ANC_CNTS
            // Dashes become dots in the shown date, and a null date shows blank.
            itemView.findViewById<TextView>(R.id.tv_alarm_date).text =
                alarm.ANC_DATE?.replace("-", ".") ?: ""

            val newMarkView = itemView.findViewById<TextView>(R.id.tv_alarm_new_mark)
            // The new mark shows only when ANC_YN is "N". The toGone branch clears it on a reused
            // holder.
            if (alarm.ANC_YN == "N") newMarkView.toVisible()
            else newMarkView.toGone()

        }
    }
}
