/*
 * Spinner adapter that shows each securities account's company name, using one layout for the
 * closed spinner and another for the drop-down rows.
 */
package kr.co.zenvotro.omp.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import kr.co.zenvotro.omp.R
import kr.co.zenvotro.omp.data.model.SecuritiesAccount
import kr.co.zenvotro.omp.extension.toResStyle

class BankSpinnerAdapter(context: Context, resource: Int, objects: List<SecuritiesAccount.AccountData>) :
    ArrayAdapter<SecuritiesAccount.AccountData>(context, resource, objects) {

    private val ctx = context
    private var items = objects
    /**
     * getView sets this to the last position it drew, and getDropDownView compares each row
     * against it.
     */
    private var selectedIndex = 0


    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Reuses a recycled row when one is given and inflates spinner_dropdown only when there is
        // none.
        val v = convertView ?: LayoutInflater.from(ctx).inflate(R.layout.spinner_dropdown, parent, false)
        val tv = v.findViewById<TextView>(android.R.id.text1)
        // A null company name shows as empty text.
        tv.text = items[position].SECURITIES_COMPANY_NM ?: ""
        if (selectedIndex == position) {
            R.style.F15R_black.toResStyle(tv)
        } else {
            R.style.F15R_black.toResStyle(tv)
        }
        return v
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val v = convertView ?: LayoutInflater.from(ctx).inflate(R.layout.spinner_normal, parent, false)
        val tv = v.findViewById<TextView>(android.R.id.text1)
        // With an empty or null list, the row is returned without text.
        if (!items.isNullOrEmpty()){
            tv.text = items[position].SECURITIES_COMPANY_NM ?: ""
        }
        // Drawing the closed view marks its position as selected, so the order in which views are
        // drawn decides the index.
        selectedIndex = position

        return v
    }
}
