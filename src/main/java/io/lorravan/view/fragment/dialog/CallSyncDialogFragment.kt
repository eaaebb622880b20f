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

class CallSyncDialogFragment : DialogFragment() {

    companion object {
        /**
         * These fields are shared by every instance. show() sets them before the fragment builds
         * its dialog, and onCreateDialog reads whatever the latest call stored.
         */
        private var callbackPositive: ((MaterialDialog) -> Unit)? = null
        private var positiveBtnText = 0
        private var state = false

        fun show(
            context: FragmentActivity,
            state: Boolean,
            positiveBtnText: Int,
            callback: (dialog: MaterialDialog) -> Unit
        ) {
            this.state = state
            this.callbackPositive = callback
            this.positiveBtnText = positiveBtnText
            val fragment = CallSyncDialogFragment()
            // This tag is the same one NotificationsDialogFragment uses, so a lookup by tag can
            // return either dialog.
            fragment.show(context.supportFragmentManager, "NotificationsDialogFragment")
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // state true fills the placeholder with turn_on_html, false with turn_off_html. The bold
        // span starts at the first colon, so the colon itself is bold too.
        val callSyncText = SpannableStringBuilder(
            String.format(
                getString(R.string.call_sync_dialog_content),
                getString(if (state) R.string.turn_on_html else R.string.turn_off_html)
            )
        )
        // Bold everything from the colon to the end of the message.
        callSyncText.setSpan(
            StyleSpan(Typeface.BOLD),
            callSyncText.toString().indexOf(":"),
            callSyncText.length,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        return MaterialDialog(requireContext())
            .title(R.string.call_sync_dialog_title)
            .message(text = callSyncText)
            .positiveButton(positiveBtnText, click = callbackPositive)
            .negativeButton(R.string.cancel_txt, click = null) as Dialog
    }

}
