package com.dorvarex.lanvivan.home.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dorvarex.lanvivan.base.BaseFragment
import com.dorvarex.lanvivan.ff.R
import com.dorvarex.lanvivan.home.repo.bean.SensitivityBean

/** Shows the five sensitivity values of the chosen preset (blank for the "Default" entry). */
class SensitivityValueFragment : BaseFragment() {
    companion object {
        const val TAG = "SensitivityValueFragment"
        fun newInstance() = SensitivityValueFragment()
    }

    private var sensitivity: SensitivityBean? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_sensitivity_value, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        sensitivity?.let { updateSensitivity(it) }
    }

    fun isReady(): Boolean = view != null

    fun updateSensitivity(bean: SensitivityBean) {
        sensitivity = bean
        val root = view ?: return
        val values = intArrayOf(bean.general, bean.redDot, bean.scope2x, bean.scope4x, bean.awm)
        val ids = intArrayOf(R.id.sensitivity_value_general, R.id.sensitivity_value_red_dot, R.id.sensitivity_value_scope_2x,
            R.id.sensitivity_value_scope_4x, R.id.sensitivity_value_awm)
        for (i in ids.indices) {
            root.findViewById<TextView>(ids[i]).text = if (values[i] < 0) "-" else values[i].toString()
        }
    }
}
