package com.dorvarex.lanvivan.setttings.ui

import ads.impl.base.ARGS_KEY_POLICY_URL
import ads.impl.base.POLICY_TYPE_PRIVACY_URL
import ads.impl.base.POLICY_TYPE_TERMS_SERVICE_URL
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dorvarex.lanvivan.base.BaseFragment
import com.dorvarex.lanvivan.basesdk.utils.LocaleUtil
import com.dorvarex.lanvivan.feedback.ui.FeedbackActivity
import com.dorvarex.lanvivan.ff.R
import com.dorvarex.lanvivan.help.ui.HelpActivity
import com.dorvarex.lanvivan.moments.ui.RecordOptionDialog
import com.google.gson.Gson
import java.util.Locale

/**
 * The settings list: language, record quality, terms and privacy, share the app, help, feedback.
 */
class SettingFragment : BaseFragment(), View.OnClickListener {

    companion object {
        const val TAG = "SettingFragment"

        /** The language choices: the system's first, then the app's languages. */
        private val LANGUAGES = arrayOf(LocaleUtil.LOCALE_DEFAULT, LocaleUtil.LOCALE_AR, LocaleUtil.LOCALE_ES,
            LocaleUtil.LOCALE_ID, LocaleUtil.LOCALE_IN, LocaleUtil.LOCALE_BR, LocaleUtil.LOCALE_TH,
            LocaleUtil.LOCALE_TR, LocaleUtil.LOCALE_VN)

        private fun localeOf(language: String): Locale? = when (language) {
            LocaleUtil.LOCALE_AR -> Locale("ar")
            LocaleUtil.LOCALE_ES -> Locale("es")
            LocaleUtil.LOCALE_ID -> Locale("in", "ID")
            LocaleUtil.LOCALE_IN -> Locale("hi", "IN")
            LocaleUtil.LOCALE_BR -> Locale("pt", "BR")
            LocaleUtil.LOCALE_TH -> Locale("th")
            LocaleUtil.LOCALE_TR -> Locale("tr")
            LocaleUtil.LOCALE_VN -> Locale("vi", "VN")
            else -> null
        }

        fun newInstance(argument: Bundle?): SettingFragment = SettingFragment().apply { arguments = argument }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fd_ff_setting_fragment_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.titleName).setText(R.string.fd_ff_setting_title)
        view.findViewById<View>(R.id.backBtn).setOnClickListener { activity?.onBackPressed() }
        view.findViewById<TextView>(R.id.setting_language_value).text = languageNames()[languagePosition()]
        for (id in intArrayOf(R.id.setting_language, R.id.setting_record_quality, R.id.setting_terms,
                R.id.setting_privacy, R.id.setting_share, R.id.setting_help, R.id.setting_feedback)) {
            view.findViewById<View>(id).setOnClickListener(this)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.setting_language -> showLanguageDialog()
            R.id.setting_record_quality -> RecordOptionDialog.show(requireContext())
            R.id.setting_terms -> showPolicy(POLICY_TYPE_TERMS_SERVICE_URL)
            R.id.setting_privacy -> showPolicy(POLICY_TYPE_PRIVACY_URL)
            R.id.setting_share -> AppShareDialogFragment().show(childFragmentManager, AppShareDialogFragment.TAG)
            R.id.setting_help -> HelpActivity.startAction(requireContext())
            R.id.setting_feedback -> FeedbackActivity.startAction(requireContext())
        }
    }

    private fun showPolicy(url: String) {
        fragmentManager?.beginTransaction()
            ?.add(android.R.id.content, PolicyFragment.newInstance(Bundle().apply { putString(ARGS_KEY_POLICY_URL, url) }), PolicyFragment.TAG)
            ?.addToBackStack(null)
            ?.commit()
    }

    private fun languageNames(): List<String> = LANGUAGES.map { language ->
        localeOf(language)?.let { it.getDisplayName(it) } ?: getString(R.string.fd_ff_setting_language_default)
    }

    private fun languagePosition(): Int =
        PreferenceManager.getDefaultSharedPreferences(requireContext()).getInt(LocaleUtil.KEY_FD_FF_LANGUAGE_POSITION, 0)

    /** The chosen language is saved for LocaleUtil, and the screen is made again in it. */
    private fun showLanguageDialog() {
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.fd_ff_setting_language)
            .setSingleChoiceItems(languageNames().toTypedArray(), languagePosition()) { dialog, which ->
                dialog.dismiss()
                val locale = localeOf(LANGUAGES[which])
                PreferenceManager.getDefaultSharedPreferences(requireContext()).edit()
                    .putString(LocaleUtil.KEY_FD_FF_LOCALE, if (locale == null) "" else Gson().toJson(locale))
                    .putString(LocaleUtil.KEY_FD_FF_LANGUAGE, LANGUAGES[which])
                    .putInt(LocaleUtil.KEY_FD_FF_LANGUAGE_POSITION, which)
                    .commit()
                activity?.recreate()
            }
            .show()
    }
}
