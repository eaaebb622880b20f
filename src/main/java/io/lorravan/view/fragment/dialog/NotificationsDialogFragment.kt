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
        private var positiveBtnText = 0
        private var state = false

        fun show(
            context: FragmentActivity,
            state: Boolean,
            positiveBtnText: Int,
            callback: ((dialog: MaterialDialog) -> Unit)?
        ) {
            // onCreateDialog reads these shared fields, so they must be set before show() is
            // called. A second call overwrites the first call's callback and text.
            this.state = state
            this.callbackPositive = callback
            this.positiveBtnText = positiveBtnText
            val fragment = NotificationsDialogFragment()
            // With a null callback, the positive button has no click handler, as with Cancel.
            fragment.show(context.supportFragmentManager, "NotificationsDialogFragment")
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // state true substitutes turn_on_html into the content's placeholder, false turn_off_html.
        // The bold span starts at the first colon, and INCLUSIVE_INCLUSIVE also bolds text later
        // inserted at either end.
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
            .positiveButton(positiveBtnText, click = callbackPositive)
            .negativeButton(R.string.cancel_txt, click = null) as Dialog
    }

}
