package kr.co.zenvotro.omp.v2.certificate.view

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import kr.co.zenvotro.omp.R
import kr.co.zenvotro.omp.extension.isVisible
import kr.co.zenvotro.omp.extension.toDrawable
import kr.co.zenvotro.omp.extension.toGone
import kr.co.zenvotro.omp.extension.toVisible

class CertToolbarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {

    interface OnBackListener {
        fun onBack()
    }

    private var mContext: Context? = null
    var onBackListener: OnBackListener? = null

    init {
        mContext = context
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        // Inflated without a parent, so the layout params on the XML root are not applied; addView
        // gives the child the RelativeLayout default params.
        addView(inflater.inflate(R.layout.view_cert_toolbar, null, false))
    }

    /**
     * ToolbarView 초기화 함수
     *
     * 초기화 내용
     * 1. 이전 버튼 클릭 이벤트 세팅
     * 1.1. Callback 연결 되어 있다면, 콜백 호출
     * 1.2. Callback 연결 되어 있지 않다면, Activity 종료
     *
     * @param activity 생명주기 연결을 위한 FragmentActivity
     *
     */
    fun initData(activity: FragmentActivity) {

        // The back button only responds after this is called. The listener is read on each click,
        // so it may be set before or after.
        findViewById<LinearLayout>(R.id.btnToolbarBack).setOnClickListener {
            // onBack returns Unit, so the fallback runs only when no listener is set. The zero
            // transition finishes the activity without an exit animation.
            onBackListener?.onBack() ?: kotlin.run {
                activity.finish()
                activity.overridePendingTransition(0, 0)
            }
        }
    }

    /**
     * ToolbarView 제목 설정 초기화 함수
     *
     * 초기화 내용
     * 1. 제목 설정
     */
    fun initTitle(title: String) {
        this.findViewById<TextView>(R.id.toolbarTitle).text = title
        Log.d("CertToolbarView", "initTitle : $title")
    }

    /**
     * 이전버튼 클릭 이벤트 처리 세팅 함수
     *
     * 초기화 내용
     * 1. 이전버튼 클릭 이벤트 CallBack 세팅
     */
    fun setOnBackListner(onBackListener: OnBackListener) {
        this.onBackListener = onBackListener
    }


    fun setBackButtonImg(res: Int = R.drawable.ic_appbar_back){
        this.findViewById<ImageView>(R.id.ivBack).apply {
            // This sets the background, not the image source, so any src from the layout still
            // draws on top.
            background = res.toDrawable()
        }
    }

    fun setBackButtonVisibility(isVisible : Boolean = true) {
        if (isVisible) {
            findViewById<ImageView>(R.id.ivBack).toVisible()
        } else {
            findViewById<ImageView>(R.id.ivBack).toGone()
        }
    }

    fun isBackButtonVisibility(): Boolean {
        return findViewById<ImageView>(R.id.ivBack).isVisible()
    }
}
