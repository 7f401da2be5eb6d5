/*
 * Shows a bottom sheet where the user types a problem report for an order and sends it as customer
 * feedback. setupDialog inflates the layout and wires the submit button, which records a tap
 * event. It also wires the keyboard Done action, which only clicks that button, so both paths
 * share one blank-text check. Non-blank text goes to submitError, which checks connectivity,
 * serializes an ErrorReportModel with Gson and posts it through FeedbackManager. Success clears
 * the field, closes the sheet and thanks the user; failure only logs. orderId is read at submit
 * time, so it must be set before then, and swiping the sheet hidden records a back event and
 * dismisses the fragment.
 */
package com.belvito.umirides.fragment

import android.app.Dialog
import android.text.InputType
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.belvito.umirides.R
import com.belvito.umirides.TapStreamEnums
import com.belvito.umirides.callbacks.ClickListener
import com.belvito.umirides.callbacks.ClickListener.Companion.recordEvent
import com.belvito.umirides.manager.FeedbackManager
import com.belvito.umirides.manager.IRestResponse
import com.belvito.umirides.model.request_model.ErrorReportModel
import com.belvito.umirides.util.CommonUtil.hideProgress
import com.belvito.umirides.util.CommonUtil.isNetworkAvailable
import com.belvito.umirides.util.CommonUtil.logError
import com.belvito.umirides.util.CommonUtil.showInfoDialog
import com.belvito.umirides.util.CommonUtil.showProgress
import com.belvito.umirides.util.CommonUtil.showToast
import com.belvito.umirides.util.CommonUtil.updateTokenFromHeader
import com.belvito.umirides.util.PrefsUtil
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.Gson
import cz.msebera.android.httpclient.Header

class BottomSheetFragment : BottomSheetDialogFragment() {

    /**
     * Order the report is attached to; it stays 0 unless set before the user submits, because it
     * is only read when the request body is built.
     */
    var orderId : Int = 0

    /**
     * The layout is set directly as the dialog's content, so every view below is looked up on the
     * dialog rather than on a fragment view.
     */
    override fun setupDialog(dialog: Dialog, style: Int) {
        val contentView = View.inflate(context, R.layout.report_problem, null)
        dialog.setContentView(contentView)

        // The three constructor arguments (an empty first one plus the screen and action names)
        // feed the tap tracking; onClickCallback holds the actual handling.
        dialog.findViewById<Button>(R.id.btnSubmitError)
            .setOnClickListener(object :
                ClickListener(
                    "",
                    TapStreamEnums.Report_Problem_Screen::class.java.simpleName,
                    TapStreamEnums.Report_Problem_Screen.Send_Button_Tapped.name
                ) {
                override fun onClickCallback(v: View?) {
                    val etErrorReport = dialog.findViewById<EditText>(R.id.etErrorReport)

                    // trim() makes whitespace-only input count as empty, e.g. "   " shows the
                    // toast and sends nothing.
                    if (etErrorReport.text.trim().isEmpty()) {
                        showToast(activity, getString(R.string.please_enter_desc), false)
                    } else {
                        submitError(dialog, dialog.findViewById(R.id.etErrorReport))
                    }
                }
            })

        dialog.findViewById<EditText>(R.id.etErrorReport).imeOptions = EditorInfo.IME_ACTION_DONE;
        // Plain text without the multi-line flag makes the keyboard offer the Done action set
        // above instead of a newline key.
        dialog.findViewById<EditText>(R.id.etErrorReport).setRawInputType(InputType.TYPE_CLASS_TEXT)
        dialog.findViewById<EditText>(R.id.etErrorReport)
            .setOnEditorActionListener(object : TextView.OnEditorActionListener {
                override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        // Routing Done through performClick reuses the button's blank check and
                        // its tracked event, so a keyboard submit behaves exactly like a tap.
                        dialog.findViewById<Button>(R.id.btnSubmitError).performClick()
                        // Returning true consumes Done; any other action returns false and gets
                        // default handling.
                        return true
                    }
                    return false
                }
            })

        // The inflated content's parent is the sheet container inside a CoordinatorLayout, and the
        // is-check guards the cast before the callback is attached.
        val params = (contentView.parent as View).layoutParams as CoordinatorLayout.LayoutParams
        val behavior = params.behavior
        if (behavior is BottomSheetBehavior<*>) {
            behavior.setBottomSheetCallback(mBottomSheetBehaviorCallback)
        }
    }

    /**
     * This property is initialized when the fragment is constructed, so it is already set when
     * setupDialog runs, even though it is declared after it.
     */
    private val mBottomSheetBehaviorCallback: BottomSheetBehavior.BottomSheetCallback =
        object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // Only the hidden state, for example after the sheet is dragged fully down,
                // reacts; expanded, collapsed and dragging states are ignored.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    recordEvent(
                        "",
                        TapStreamEnums.Report_Problem_Screen::class.java.simpleName,
                        TapStreamEnums.Report_Problem_Screen.Back_Button_Tapped.name
                    )
                    dismiss();
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        }

    //**API**//
    private fun submitError(dialog: Dialog, etErrorReport: EditText) {
        // Offline, no request is built; an info dialog appears and the sheet stays open with the
        // typed text.
        if (isNetworkAvailable(activity)) {
            val customer = PrefsUtil.getCustomerObject(activity)
            try {
                // The text is sent untrimmed, together with the order, the stored customer's id
                // and a fixed platform tag.
                val errorReportModel = ErrorReportModel(
                    orderId,
                    etErrorReport.text.toString(),
                    customer.id,
                    "Android"
                )
                val result = Gson().toJson(errorReportModel)

                FeedbackManager.postFeedback(activity, "CustomerFeedbacks", result,
                    object : IRestResponse() {
                        // Progress appears when the request starts; both callbacks below hide it.
                        override fun onStart() {
                            showProgress(activity)
                        }

                        override fun onSuccess(statusCode: Int, headers: Array<out Header>?, response: String?) {
                            updateTokenFromHeader(activity, headers, statusCode)
                            // The field is cleared before the sheet closes, and the thanks dialog
                            // then opens on the activity.
                            etErrorReport.setText("")
                            hideProgress()
                            dialog.dismiss()

                            showInfoDialog(activity, "", getString(R.string.feedback_thanks))
                        }

                        // Failure keeps the sheet open with its text so the user can send again;
                        // nothing is shown to the user, only logged.
                        override fun onFailure(statusCode: Int, headers: Array<out Header>?, failure: String?, throwable: Throwable?) {
                            updateTokenFromHeader(activity, headers, statusCode)
                            if (throwable != null) {
                                logError(
                                    "Failure: FeedBackActivity Line 98",
                                    "Status Code:$statusCode Message:${throwable.message}"
                                )
                            } else {
                                logError(
                                    "Failure: FeedbackActivity Line 100",
                                    "Status Code:$statusCode Message:PostFeedback Error"
                                )
                            }
                            hideProgress()
                        }
                    })
            } catch (e: Exception) {
                e.printStackTrace()
                logError("Exception: FeedbackActivity Line 1097", e.toString(), e)
            }
        } else {
            showInfoDialog(activity, getString(R.string.info_txt), getString(R.string.internet_not_available))
        }
    }

    /**
     * A null order id throws immediately instead of leaving orderId at 0.
     */
    fun setOrderId(orderId: Int?) {
        if (orderId != null) {
            this.orderId = orderId
        } else {
            throw NullPointerException();
        }
    }
}
