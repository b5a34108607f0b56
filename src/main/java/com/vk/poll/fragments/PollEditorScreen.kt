/*
 * Keeps a poll editor's state while its host creates and destroys the view. createView must run
 * first. onViewCreated then fills the form from the edited poll, and onDestroyView drops every
 * view reference. The host wires three callbacks: done-enabled state, starting an activity to pick
 * a photo, and receiving the finished poll. It must also forward onActivityResult. Every text
 * change and every added option re-evaluates canBeDone and reports it, and onDoneClick turns the
 * form into a Poll.
 */
package com.vk.poll.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import com.dalsaza.lite.R
import com.dalsaza.lite.attachments.PollAttachment
import com.vk.dto.polls.PhotoPoll
import com.vk.dto.polls.Poll
import com.vk.dto.polls.PollBackground
import com.vk.dto.polls.PollGradient

/**
 * Poll editor driven by its host: question, answer options, several answers (when [multiEnabled]) and a
 * background. [attachment] is the poll to edit, or null for a new one; a new poll ends [currentTimeout]
 * seconds after it is made (0: never).
 */
class PollEditorScreen(
    private val uid: Int,
    val ref: String,
    attachment: PollAttachment?,
    private val multiEnabled: Boolean = false,
    private val currentTimeout: Long = 0L
) {
    /**
     * Read only to prefill the form; background starts from it and then follows the user's choice.
     */
    private val oldPoll = attachment?.poll
    private var background: PollBackground? = oldPoll?.background
    /**
     * Set only by a successful photo pick and never cleared.
     */
    private var photoUri: Uri? = null
    private var view: View? = null
    private var question: EditText? = null
    private var options: LinearLayout? = null
    private var multiple: CheckBox? = null
    private var backgrounds: LinearLayout? = null
    private var onDoneEnabledChange: ((Boolean) -> Unit)? = null
    private var activityStarter: ((Intent, Int) -> Unit)? = null
    private var onPollCreated: ((PollAttachment, String?) -> Unit)? = null

    /**
     * One watcher serves the question and every option field, so any edit re-reports done state.
     */
    private val watcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) = notifyDoneEnabled()
    }

    fun createView(inflater: LayoutInflater, container: ViewGroup?): View =
        inflater.inflate(R.layout.poll_editor_screen, container, false).also { view = it }

    /**
     * Returns early unless createView has run.
     */
    fun onViewCreated() {
        val v = view ?: return
        question = v.findViewById<EditText>(R.id.poll_question).apply {
            setText(oldPoll?.question)
            addTextChangedListener(watcher)
        }
        options = v.findViewById(R.id.poll_options)
        (oldPoll?.answers ?: listOf("", "")).forEach(::addOption)
        v.findViewById<View>(R.id.poll_add_option).setOnClickListener {
            // The cap counts fields, empty ones included: with 10 fields the button does nothing.
            if (options!!.childCount < MAX_OPTIONS) addOption("")
        }
        multiple = v.findViewById<CheckBox>(R.id.poll_multiple).apply {
            visibility = if (multiEnabled) View.VISIBLE else View.GONE
            isChecked = oldPoll?.isMultiple == true
        }
        // Choice order matters to showBackground: index 0 is no background, 1 to 3 are the
        // gradients, and the gallery entry is last.
        val row = v.findViewById<LinearLayout>(R.id.poll_backgrounds).also { backgrounds = it }
        addChoice(row, GradientDrawable().apply { setColor(Color.WHITE); setStroke(2, Color.GRAY) }) { background = null }
        for (g in GRADIENTS) {
            addChoice(row, GradientDrawable(GradientDrawable.Orientation.TL_BR, intArrayOf(g.startColor, g.endColor))) { background = g }
        }
        // Clicking the gallery entry only starts the picker. The highlight moves to it once a
        // photo comes back in onActivityResult.
        addChoice(row, v.context.getDrawable(android.R.drawable.ic_menu_gallery)!!) {
            activityStarter?.invoke(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PHOTO)
        }
        showBackground()
        notifyDoneEnabled()
    }

    /**
     * After this, answers() is empty and canBeDone is false, so onDoneClick does nothing.
     */
    fun onDestroyView() {
        view = null
        question = null
        options = null
        multiple = null
        backgrounds = null
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val uri = data?.data
        // Other requests, cancellations and results without a uri are ignored.
        if (requestCode != REQUEST_PHOTO || resultCode != Activity.RESULT_OK || uri == null) return
        photoUri = uri
        // The photo is read by whoever gets the poll; until then a photo background keeps its old pictures.
        if (background !is PhotoPoll) background = PhotoPoll()
        showBackground()
    }

    /** Builds the poll and hands it, with the picked photo's uri, to the created listener. */
    fun onDoneClick() {
        // Nothing happens without a question and two non-empty answers.
        if (!canBeDone()) return
        val poll = Poll(
            ownerId = uid,
            question = question!!.text.toString().trim(),
            answers = answers(),
            isMultiple = multiEnabled && multiple!!.isChecked,
            endTime = if (currentTimeout > 0) System.currentTimeMillis() / 1000 + currentTimeout else 0L,
            isLocked = false,
            background = background
        )
        // The uri string is null when no photo was picked.
        onPollCreated?.invoke(PollAttachment(poll), photoUri?.toString())
    }

    fun onCloseClick() {
        // Hides the keyboard from the editor's window; does nothing without a view.
        val v = view ?: return
        (v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(v.windowToken, 0)
    }

    /** [listener] hears at once and on every change whether the poll can be done. */
    fun setOnDoneEnabledChangeListener(listener: (Boolean) -> Unit) {
        // Reported at once so the host's done button matches the current form.
        onDoneEnabledChange = listener
        notifyDoneEnabled()
    }

    fun setActivityStarter(starter: (Intent, Int) -> Unit) {
        activityStarter = starter
    }

    fun setOnPollCreatedListener(listener: (PollAttachment, String?) -> Unit) {
        onPollCreated = listener
    }

    private fun answers(): List<String> {
        val list = options ?: return emptyList()
        // Trims and drops blank fields: "Yes", "  ", " No " give ["Yes", "No"].
        return (0 until list.childCount).map { (list.getChildAt(it) as EditText).text.toString().trim() }.filter { it.isNotEmpty() }
    }

    /** A question and at least two answers. */
    private fun canBeDone(): Boolean = !question?.text.isNullOrBlank() && answers().size >= 2

    private fun notifyDoneEnabled() {
        // Does nothing until a listener is set.
        onDoneEnabledChange?.invoke(canBeDone())
    }

    private fun addOption(text: String) {
        // Requires onViewCreated to have set options.
        val list = options!!
        list.addView(EditText(list.context).apply {
            setHint(R.string.poll_option_hint)
            setText(text)
            addTextChangedListener(watcher)
        })
        notifyDoneEnabled()
    }

    private fun addChoice(row: LinearLayout, drawable: Drawable, onClick: () -> Unit) {
        // Each choice is a square whose side is the row's layout height, with a quarter of it as
        // margin: 48 gives 12.
        val size = row.layoutParams.height
        row.addView(ImageView(row.context).apply {
            setImageDrawable(drawable)
            setOnClickListener {
                // Every choice redraws the highlight after its action runs.
                onClick()
                showBackground()
            }
        }, LinearLayout.LayoutParams(size, size).apply { marginEnd = size / 4 })
    }

    /** The chosen background is drawn opaque, the others faded. */
    private fun showBackground() {
        // Does nothing before onViewCreated or after onDestroyView.
        val row = backgrounds ?: return
        // A null background highlights index 0, a photo the last child, and the second gradient 1
        // + 1 = 2.
        val chosen = when (val b = background) {
            null -> 0
            is PhotoPoll -> row.childCount - 1
            else -> 1 + GRADIENTS.indexOf(b)
        }
        for (i in 0 until row.childCount) row.getChildAt(i).alpha = if (i == chosen) 1f else 0.4f
    }

    companion object {
        /**
         * Public so the host can route this request's result back to onActivityResult.
         */
        const val REQUEST_PHOTO = 4201
        private const val MAX_OPTIONS = 10
        /**
         * Offered in this order after the no-background choice.
         */
        private val GRADIENTS = listOf(
            PollGradient(0xFF2196F3.toInt(), 0xFF3F51B5.toInt()),
            PollGradient(0xFFFF9800.toInt(), 0xFFE91E63.toInt()),
            PollGradient(0xFF4CAF50.toInt(), 0xFF009688.toInt())
        )
    }
}
