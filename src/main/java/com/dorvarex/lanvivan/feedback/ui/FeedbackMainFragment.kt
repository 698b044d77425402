/*
 * Shows a feedback form where the user picks an issue type from a child dialog, writes a
 * description, may add a contact and up to three images, then submits through FeedbackViewModel.
 * Views are wired in onViewCreated, because every lookup goes through requireView() and fails
 * before the view exists. photoPathList holds the chosen images in order, and updatePhoto redraws
 * the three slots in photoViewList from it after each add or delete. Picked images are decoded,
 * written as local PNG files, and their paths are what get submitted. A true submitResult from the
 * view model shows a success toast and finishes the activity.
 */
package com.dorvarex.lanvivan.feedback.ui

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.support.constraint.Group
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.dorvarex.lanvivan.base.BaseFragment
import com.dorvarex.lanvivan.basesdk.hiido.HiidoReporter
import com.dorvarex.lanvivan.basesdk.utils.Logger
import com.dorvarex.lanvivan.basesdk.widget.RoundCornerImageView
import com.dorvarex.lanvivan.feedback.viewmodel.FeedbackViewModel
import com.dorvarex.lanvivan.ff.R
import com.dorvarex.lanvivan.setttings.ui.FeedbackSwitchFragment
import com.dorvarex.lanvivan.view.KeyboardScrollView

import ads.impl.base.FeedbackPhoto
import common.KeyboardUtils
import com.dorvarex.lanvivan.utils.ToastUtil as Toaster

import java.io.File
import java.io.IOException
import java.io.InputStream

import tv.athena.util.m
import tv.athena.util.u

class FeedbackMainFragment : BaseFragment() {
    companion object {
        const val TAG = "FeedbackMainFragment"
        const val REQUEST_GET_IMAGE = 1024
        const val PHOTO_AMOUNT_DEFAULT = 3
        fun newInstance() = FeedbackMainFragment()
    }

    private lateinit var feedbackViewModel: FeedbackViewModel

    /**
     * Holds the three thumbnail slots in fixed order 0..2, filled once by initPhotos; slot i
     * always shows photoPathList[i].
     */
    private val photoViewList = mutableListOf<FeedbackPhoto>()
    /**
     * Local PNG paths of the attached images, in the order added; addPhoto keeps its size at no
     * more than PHOTO_AMOUNT_DEFAULT.
     */
    private val photoPathList = mutableListOf<String>()
    /**
     * Index of the last issue chosen in the selection dialog; -1 means nothing has been chosen
     * yet.
     */
    private var lastPosition = -1

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fd_ff_feedback_main_fragment_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initView()
        initViewModel()
    }

    private fun initView() {
        requireView().findViewById<TextView>(R.id.titleName).setText(R.string.feedback_page_title)
        requireView().findViewById<ImageView>(R.id.backBtn).setOnClickListener {
            activity?.finish()
        }
        requireView().findViewById<TextView>(R.id.feedback_terms_of_follow_container).setOnClickListener {
            showFbFollow()
        }
        // The submit button is shown only while the description has at least one character; a
        // single space counts. INVISIBLE rather than GONE keeps its space in the layout.
        requireView().findViewById<EditText>(R.id.fd_ff_feedback_des_tv).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s.toString().isNotEmpty()) {
                    requireView().findViewById<Button>(R.id.fd_ff_feedback_submit_bt).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<Button>(R.id.fd_ff_feedback_submit_bt).visibility = View.INVISIBLE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        requireView().findViewById<TextView>(R.id.fd_ff_feedback_main_select_issue_tv).setOnClickListener(
                SelectIssueClickListener(this))
        requireView().findViewById<Button>(R.id.fd_ff_feedback_submit_bt).setOnClickListener {
            checkAndSubmit()
            HiidoReporter.reportFeedbackDetailTotal()
        }

        initPhotos()
        val keyboardScrollView = requireView().findViewById<KeyboardScrollView>(R.id.keyboardScrollView)

        // A positive value hides the follow link while the soft keyboard is up, and zero or less
        // shows it again.
        keyboardScrollView.setOnSoftInputChangedListener{
            if(it>0){
                requireView().findViewById<LinearLayout>(R.id.layout_follow_container).visibility=View.INVISIBLE
            } else {
                requireView().findViewById<LinearLayout>(R.id.layout_follow_container).visibility=View.VISIBLE
            }
        }
    }

    private fun initViewModel() {
        // The view model is scoped to this fragment, and observing with viewLifecycleOwner drops
        // the observer when the view is destroyed. Only a value of true acts; false or null leaves
        // the screen open.
        val model = ViewModelProviders.of(this).get(FeedbackViewModel::class.java)
        model.submitResult.observe(viewLifecycleOwner, Observer {
            if (it == true) {
                Toaster.show(R.string.feedback_success)
                val manager = context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                manager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)
                activity?.finish()
            }
        })
        feedbackViewModel = model
    }

    private fun showFbFollow() {
        // A missing app makes getPackageInfo throw NameNotFoundException, so the catch below opens
        // the web page in a browser instead. For example, versionCode 40000 is at least 32850 and
        // gets the facewebmodal URL, while 30000 keeps the page URL.
        var facePackageVersionCode: Int? = null
        var url = "fb://page/https://www.facebook.com/ExamplePage/"
        val packageManager = activity?.packageManager
        try {
            facePackageVersionCode = packageManager?.getPackageInfo("com.facebook.katana", 0)?.versionCode
            if (facePackageVersionCode == null) {
                facePackageVersionCode = 0
            }
            // Facebook app versions from 32850 on get the facewebmodal link
            if (facePackageVersionCode >= 32850) {
                url = "fb://facewebmodal/f?href=https://www.facebook.com/ExamplePage/"
            }
            jumpToFaceBook(url)
        } catch (e: Exception) {
            jumpToBrowser()
        }
    }

    /**
     * Any failure to start the activity, such as no handler for the URL, is only logged, so no
     * browser fallback runs from here.
     */
    private fun jumpToFaceBook(url: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(url)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        try {
            startActivity(intent)
        } catch (e1: Throwable) {
            Logger.d("SettingFragment", "jumpToFaceBook occurs exception : ${Log.getStackTraceString(e1)}")
        }
    }

    private fun jumpToBrowser() {
        val uri = Uri.parse("https://www.facebook.com/ExamplePage/")
        val intent = Intent()
        intent.action = "android.intent.action.VIEW"
        intent.data = uri
        try {
            startActivity(intent)
        } catch (e1: Throwable) {
            Logger.d("SettingFragment", "jumpToBrowser occurs exception : ${Log.getStackTraceString(e1)}")
        }
    }

    private fun checkAndSubmit() {
        // When m.a returns false, the no-network tip is shown and nothing is sent.
        if (!m.a(context!!)) {
            Toaster.show(R.string.feedback_no_network_tip)
            return
        }

        val issueType = requireView().findViewById<TextView>(R.id.fd_ff_feedback_option_tv).text

        // Joins the issue label and description with a colon, e.g. issue "Crash" and text "App
        // closes" give "Crash:App closes". An empty contact is passed as "".
        var issueDTOStr = "$issueType:${requireView().findViewById<EditText>(R.id.fd_ff_feedback_des_tv).text}"
        val conTact = requireView().findViewById<EditText>(R.id.fd_ff_feedback_email_tv)
                .text.toString()

        feedbackViewModel.submitFeedback(
                issueDTOStr,
                conTact,
                photoPathList
        )
    }

    /**
     * Glide.with(this) ties the load to this fragment's lifecycle; here url is always a local file
     * path from photoPathList.
     */
    private fun loadImage(view: ImageView, url: String) {

        Glide.with(this)
                .load(url)
                .into(view)
    }

    /**
     * Slot order must match the indices used by deletePhoto and updatePhoto, so the three holders
     * are added as 0, 1, 2.
     */
    private fun initPhotos() {
        requireView().findViewById<ImageView>(R.id.img_add).setOnClickListener {
            visitPhoto()

        }
        photoViewList.add(FeedbackPhoto(
                requireView().findViewById<Group>(R.id.group_photo0),
                requireView().findViewById<RoundCornerImageView>(R.id.img_photo0),
                requireView().findViewById<ImageView>(R.id.img_delete0)
        ))
        photoViewList.add(FeedbackPhoto(
                requireView().findViewById<Group>(R.id.group_photo1),
                requireView().findViewById<RoundCornerImageView>(R.id.img_photo1),
                requireView().findViewById<ImageView>(R.id.img_delete1)
        ))
        photoViewList.add(FeedbackPhoto(
                requireView().findViewById<Group>(R.id.group_photo2),
                requireView().findViewById<RoundCornerImageView>(R.id.img_photo2),
                requireView().findViewById<ImageView>(R.id.img_delete2)
        ))

        // Tapping a thumbnail removes that image.
        requireView().findViewById<RoundCornerImageView>(R.id.img_photo0).setOnClickListener {
            deletePhoto(0)
        }
        requireView().findViewById<RoundCornerImageView>(R.id.img_photo1).setOnClickListener {
            deletePhoto(1)
        }
        requireView().findViewById<RoundCornerImageView>(R.id.img_photo2).setOnClickListener {
            deletePhoto(2)
        }
    }

    /**
     * The chooser accepts any image type; the pick comes back through onActivityResult with
     * REQUEST_GET_IMAGE.
     */
    private fun visitPhoto() {
        val getImageIntent = Intent()
        getImageIntent.type ="image/*"
        getImageIntent.action = Intent.ACTION_GET_CONTENT
        startActivityForResult(Intent.createChooser(getImageIntent, "Choose Image..."), REQUEST_GET_IMAGE)
    }

    /**
     * A null path, or a list already holding three paths, is ignored without any message.
     */
    private fun addPhoto(path: String?) {
        var maxCount = PHOTO_AMOUNT_DEFAULT
        if (path != null && photoPathList.size < maxCount) {
            photoPathList.add(path)
            updatePhoto()
        }
    }

    /**
     * Removing shifts later paths down one index; updatePhoto then redraws every slot, so
     * thumbnails move left to fill the gap.
     */
    private fun deletePhoto(index: Int) {
        photoPathList.removeAt(index)
        updatePhoto()
    }

    /**
     * With 2 paths, slots 0 and 1 are shown with their images, slot 2 is hidden and cleared, and
     * the add button stays visible; with 3 paths the add button becomes invisible.
     */
    private fun updatePhoto() {
        for (i in 0 until photoViewList.size) {
            if (photoPathList.size > i) {
                photoViewList[i].layout.visibility = View.VISIBLE
                loadImage(photoViewList[i].photo, photoPathList[i])
            } else {
                photoViewList[i].layout.visibility = View.GONE
                photoViewList[i].photo.setImageResource(0)
            }
        }
        if (photoPathList.size == photoViewList.size) {
            requireView().findViewById<ImageView>(R.id.img_add).visibility = View.INVISIBLE
        } else {
            requireView().findViewById<ImageView>(R.id.img_add).visibility = View.VISIBLE
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // For request code 1 with RESULT_OK, the "result" string extra is shown as a toast, or an
        // empty string if it is missing.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                val result = data?.getStringExtra("result")
                Toaster.show(result ?: "")
            }
        }
        if (requestCode == REQUEST_GET_IMAGE) {
            // A cancelled chooser can return no Intent, which is logged and skipped.
            if (null == data) {
                Logger.e(TAG, "data == null")
                return
            }

            var uri = data.getData()
            val options = BitmapFactory.Options()
            // The first pass with inJustDecodeBounds only fills in the image size and allocates no
            // bitmap.
            options.inJustDecodeBounds = true
            var stream: InputStream?
            try {
                stream = activity!!.contentResolver.openInputStream(uri!!)
                // The first stream is consumed here (reading the size only), so the second decode
                // opens a new one.
                BitmapFactory.decodeStream(stream, null, options)
                stream!!.close()
                // A sample size of 1 decodes the image at full resolution on the second pass.
                options.inSampleSize = 1
                options.inJustDecodeBounds = false
                val bitmap =
                        activity!!.contentResolver.openInputStream(uri).use { BitmapFactory.decodeStream(it, null, options) }
                // The file name comes from the current time in milliseconds, so each pick is
                // written to a new PNG under an image folder.
                val saveFilePath:String ="${u.a.a(context!!)}${File.separator}image${File.separator}${System.currentTimeMillis()}.png"

                tv.athena.util.image.c.a(bitmap, saveFilePath)

                // The path is added only after the file has been written, and only IOException is
                // caught around the whole sequence.
                addPhoto(saveFilePath)

            } catch (e: IOException) {
                Logger.error(TAG, "", e)
            }
        }
    }

    /**
     * Keeps a reference to the fragment so the selection callback can update its views and
     * lastPosition.
     */
    private class SelectIssueClickListener(private val fragment: FeedbackMainFragment) : View.OnClickListener {
        override fun onClick(v: View?) {
            val issueView = fragment.requireView().findViewById<TextView>(R.id.fd_ff_feedback_option_tv)
            val issueDesView = fragment.requireView().findViewById<TextView>(R.id.fd_ff_feedback_main_select_issue_tv)
            // The previous position is passed to the dialog; on a choice, the chosen text fills
            // the option field, the prompt text is cleared and the position is saved for the next
            // opening.
            FeedbackSwitchFragment.show(fragment.childFragmentManager, fragment.lastPosition).setOnSelectListener { content, position ->
                fragment.lastPosition = position
                issueView.text = content
                issueDesView.text = ""

            }
            // The keyboard is hidden right after the dialog is requested, not after a choice is
            // made.
            KeyboardUtils.hideKeyboard(fragment.activity)

        }

    }

}
