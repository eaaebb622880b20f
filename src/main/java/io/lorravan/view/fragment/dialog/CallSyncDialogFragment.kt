/*
 * Asks the user to confirm turning call sync on or off, inserting the on or off wording into a
 * formatted message. The companion show() stores the click callback in a shared field and passes
 * the state and button-text resource id through arguments. onCreateDialog reads both back when it
 * builds the dialog. The cancel button has no handler.
 */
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
         * The callback is shared by every instance: show() sets it before the fragment builds its
         * dialog. State and button text go in each fragment's arguments, which outlive the process.
         */
        private var callbackPositive: ((MaterialDialog) -> Unit)? = null

        fun show(
            context: FragmentActivity,
            state: Boolean,
            positiveBtnText: Int,
            callback: (dialog: MaterialDialog) -> Unit
        ) {
            this.callbackPositive = callback
            val fragment = CallSyncDialogFragment()
            fragment.arguments = Bundle().apply {
                putBoolean("state", state)
                putInt("positiveBtnText", positiveBtnText)
            }
            fragment.show(context.supportFragmentManager, "NotificationsDialogFragment")
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val state = requireArguments().getBoolean("state")
        // The formatted text must contain a colon; otherwise indexOf returns -1 and setSpan throws
        // for a negative start.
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
        // After the process is recreated, the fragment keeps its arguments but callbackPositive is
        // null again, so the positive button has no click action.
        return MaterialDialog(requireContext())
            .title(R.string.call_sync_dialog_title)
            .message(text = callSyncText)
            .positiveButton(requireArguments().getInt("positiveBtnText"), click = callbackPositive)
            .negativeButton(R.string.cancel_txt, click = null)
    }

}
