package io.lorravan.view.fragment.dialog

import android.app.Dialog
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.afollestad.materialdialogs.MaterialDialog
import io.lorravan.R

class NotificationsDialogFragment : DialogFragment() {

    companion object {
        private var callbackPositive: ((MaterialDialog) -> Unit)? = null

        fun show(
            context: FragmentActivity,
            state: Boolean,
            positiveBtnText: Int,
            callback: ((dialog: MaterialDialog) -> Unit)?
        ) {
            // onCreateDialog reads this shared callback, so it must be set before show() is
            // called. A second call overwrites the first call's callback; state and text go in
            // each fragment's arguments, which outlive the process.
            this.callbackPositive = callback
            val fragment = NotificationsDialogFragment()
            fragment.arguments = Bundle().apply {
                putBoolean("state", state)
                putInt("positiveBtnText", positiveBtnText)
            }
            // With a null callback, the positive button has no click handler, as with Cancel.
            fragment.show(context.supportFragmentManager, "NotificationsDialogFragment")
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // state true substitutes turn_on_html into the content's placeholder, false turn_off_html.
        // The bold span starts at the first colon, and INCLUSIVE_INCLUSIVE also bolds text later
        // inserted at either end.
        val state = requireArguments().getBoolean("state")
        val notificationsText = SpannableStringBuilder(
            String.format(
                getString(R.string.notifications_dialog_content),
                getString(if (state) R.string.turn_on_html else R.string.turn_off_html)
            )
        )
        // Bold everything from the colon to the end of the message.
        notificationsText.setSpan(
            StyleSpan(Typeface.BOLD),
            notificationsText.toString().indexOf(":"),
            notificationsText.length,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        return MaterialDialog(requireContext())
            .title(R.string.notifications_dialog_title)
            .message(text = notificationsText)
            .positiveButton(requireArguments().getInt("positiveBtnText"), click = callbackPositive)
            .negativeButton(R.string.cancel_txt, click = null)
    }

}
