/*
 * Tests the story poll editor delegate under Robolectric. Each test calls openPollEditor, drives
 * the modal bottom sheet it shows by typing into the question and option fields and clicking its
 * buttons, then checks three things: the stickers on the drawing canvas, the presenter callbacks,
 * and the alpha of the editor controls. The fake presenter appends "closed:" and "edited:" strings
 * to events, so a test can assert the exact order of callbacks. The sheet helpers work only after
 * a dialog has been shown, because sheet() takes whichever dialog Robolectric recorded last.
 */
package com.vk.stories.clickable.delegates

import android.app.Activity
import android.content.Intent
import android.media.ExifInterface
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import com.dalsaza.lite.R
import com.dalsaza.lite.VKActivity
import com.dalsaza.lite.auth.VKAccount
import com.dalsaza.lite.auth.VKAccountManager
import com.vk.attachpicker.stickers.ISticker
import com.vk.attachpicker.stickers.StickersDrawingViewGroup
import com.vk.core.dialogs.bottomsheet.ModalBottomSheet
import com.vk.dto.polls.PhotoPoll
import com.vk.dto.polls.Poll
import com.vk.dto.polls.PollBackground
import com.vk.dto.stories.model.StickerType
import com.vk.stories.clickable.models.StoryPollHashtagTypeParams
import com.vk.stories.clickable.stickers.StoryPollSticker
import com.vk.stories.editor.base.BaseCameraEditorContract
import com.vk.stories.editor.base.BaseCameraEditorViewAnimationsDelegate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBitmapFactory
import org.robolectric.shadows.ShadowDialog
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class StoryPollDelegateTest {
    /**
     * setup() creates, starts and resumes the activity before the delegate is built from it.
     */
    private val activity = Robolectric.buildActivity(VKActivity::class.java).setup().get()
    /**
     * Tests compare the whole list, so an extra or missing callback fails them as surely as a
     * wrong one.
     */
    private val events = ArrayList<String>()
    private val presenter = object : BaseCameraEditorContract.Presenter {
        override fun onStickerEditorClosed(changed: Boolean) { events += "closed:$changed" }
        override fun onStickerEdited(type: StickerType) { events += "edited:$type" }
    }
    private val canvas = StickersDrawingViewGroup(activity)
    private val controls = View(activity)
    /**
     * The only animated view is controls, so its alpha shows whether the editor hid the camera
     * controls (0) or left them (1).
     */
    private val animations = BaseCameraEditorViewAnimationsDelegate(listOf(controls))
    private val delegate = StoryPollDelegate(activity, presenter, canvas, animations)

    init {
        // The saved account has id 1, so sticker()'s default owner is the current user and owner 2
        // is someone else's poll.
        VKAccountManager.save(VKAccount(1, "Me", "token"))
        // Canvas and controls go into the activity's content view so they belong to a real view
        // tree.
        activity.setContentView(FrameLayout(activity).apply { addView(canvas); addView(controls) })
    }

    /**
     * Every sticker starts with question "Old" and the answers "x" and "y". Only the owner, the
     * locked flag and the background vary between tests.
     */
    private fun sticker(owner: Int = 1, locked: Boolean = false, background: PollBackground? = null) =
        StoryPollSticker(StoryPollHashtagTypeParams(Poll(owner, "Old", listOf("x", "y"), false, 0, locked, background)))

    /**
     * Casting the latest dialog fails if no ModalBottomSheet was shown after the last reset.
     */
    private fun sheet() = ShadowDialog.getLatestDialog() as ModalBottomSheet

    /**
     * Advancing the main looper by one second lets posted work and animations finish before
     * assertions run.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /**
     * Options fill the existing option EditTexts by index, so the list must already hold at least
     * as many rows as texts passed. Rows that get no text keep what they had.
     */
    private fun type(question: String, vararg options: String) {
        sheet().findViewById<EditText>(R.id.poll_question).setText(question)
        val list = sheet().findViewById<LinearLayout>(R.id.poll_options)
        options.forEachIndexed { i, text -> (list.getChildAt(i) as EditText).setText(text) }
    }

    /**
     * Idling after the click lets the work the click posts complete.
     */
    private fun click(id: Int) {
        sheet().findViewById<View>(id).performClick()
        idle()
    }

    @Test
    fun createAddsOnePollStickerAndClosesTheSheet() {
        // A non-poll sticker shows that creation touches only poll stickers.
        val other = object : ISticker {}
        // The earlier poll sticker is gone afterwards: the canvas ends with other first and the
        // new poll second.
        canvas.addSticker(sticker())
        canvas.addSticker(other)
        delegate.openPollEditor(null)
        assertTrue(sheet().isShowing)
        idle()
        // Once the sheet's animations settle, the camera controls are fully transparent.
        assertEquals(0f, controls.alpha)
        click(R.id.poll_add_option)
        // The blank " " option is dropped, so only "Here" and "There" become answers. The
        // add-option click supplies the third row that type() needs.
        type("Where?", "Here", " ", "There")
        click(R.id.modal_end_icon)
        val stickers = canvas.stickersState.stickers
        assertEquals(2, stickers.size)
        assertSame(other, stickers[0])
        val poll = (stickers[1] as StoryPollSticker).params.poll
        assertEquals("Where?" to listOf("Here", "There"), poll.question to poll.answers)
        assertEquals(1, poll.ownerId)
        // endTime is in seconds and lies more than one day after now.
        assertTrue(poll.endTime > System.currentTimeMillis() / 1000 + 86400)
        assertFalse(sheet().isShowing)
        // A new poll reports only its closing, with no "edited" callback.
        assertEquals(listOf("closed:true"), events)
    }

    @Test
    fun editReplacesParamsAndClosingReportsTheExistingSticker() {
        // The same sticker instance must stay on the canvas while its poll params are replaced.
        val own = sticker()
        canvas.addSticker(own)
        delegate.openPollEditor(own)
        assertEquals("Old", sheet().findViewById<EditText>(R.id.poll_question).text.toString())
        type("New", "a", "b")
        click(R.id.modal_end_icon)
        assertSame(own, canvas.stickersState.stickers.single())
        assertEquals("New" to listOf("a", "b"), own.params.poll.question to own.params.poll.answers)
        // Saving an edit reports "edited:POLL" before "closed:true".
        assertEquals(listOf("edited:POLL", "closed:true"), events)

        events.clear()
        delegate.openPollEditor(own)
        // With no options passed, only the question field changes before the sheet is dismissed.
        type("Dropped")
        // Closing without saving discards the typed question but still reports "closed:true".
        click(R.id.modal_close)
        assertFalse(sheet().isShowing)
        assertEquals("New", own.params.poll.question)
        assertEquals(listOf("closed:true"), events)
    }

    @Test
    fun lockedOrForeignPollsAndAGoneActivityOpenNothing() {
        // Three cases must all do nothing: a locked poll, a poll owned by user 2, and a delegate
        // with a null activity whether creating or editing. Nothing means no dialog, opaque
        // controls, no events and an empty canvas.
        delegate.openPollEditor(sticker(locked = true))
        delegate.openPollEditor(sticker(owner = 2))
        val gone = StoryPollDelegate(null, presenter, canvas, animations)
        gone.openPollEditor(null)
        gone.openPollEditor(sticker())
        idle()
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals(1f, controls.alpha)
        assertTrue(events.isEmpty() && canvas.stickersState.stickers.isEmpty())
    }

    /**
     * The last child of the backgrounds row starts the photo picker. Its request code is then fed
     * back to the delegate with a file URI, as a returning picker would.
     */
    private fun pickPhoto(file: File) {
        val row = sheet().findViewById<LinearLayout>(R.id.poll_backgrounds)
        row.getChildAt(row.childCount - 1).performClick()
        val started = shadowOf(activity).nextStartedActivityForResult
        delegate.onActivityResult(started.requestCode, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    @Test
    fun photoIsRotatedByExifAndBlurredAndAnUnreadableOneKeepsTheOldBackground() {
        val file = File(activity.cacheDir, "photo.jpg")
        ImageIO.write(BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "jpg", file)
        // EXIF orientation 6 is a 90° rotation, so a 40×20 image read correctly comes out 20×40.
        ExifInterface(file.path).apply { setAttribute(ExifInterface.TAG_ORIENTATION, "6"); saveAttributes() }
        delegate.openPollEditor(null)
        type("Q", "a", "b")
        pickPhoto(file)
        click(R.id.modal_end_icon)
        val photo = (canvas.stickersState.stickers.single() as StoryPollSticker).params.poll.background as PhotoPoll
        assertEquals(20 to 40, photo.bitmap!!.width to photo.bitmap!!.height)
        val w = StoryPollSticker.stickerWidth.toInt()
        // The blurred copy is as wide as stickerWidth truncated to Int, and its height is that
        // width times 0.576, rounded. For example, w = 300 gives 172.8, which rounds to 173.
        assertEquals(w to Math.round(w * 0.576f), photo.blurredBitmap!!.width to photo.blurredBitmap!!.height)

        val old = PhotoPoll(photo.bitmap, photo.blurredBitmap)
        val own = sticker(background = old)
        delegate.openPollEditor(own)
        // This makes BitmapFactory reject bad data, so "broken.jpg" really fails to decode instead
        // of yielding a shadow bitmap.
        ShadowBitmapFactory.setAllowInvalidImageData(false)
        pickPhoto(File(activity.cacheDir, "broken.jpg").apply { writeText("not a picture") })
        click(R.id.modal_end_icon)
        val kept = own.params.poll.background as PhotoPoll
        // A photo that cannot be read leaves the previous PhotoPoll object and its bitmaps in
        // place.
        assertSame(old, kept)
        assertEquals(photo.bitmap to photo.blurredBitmap, kept.bitmap to kept.blurredBitmap)
    }

    @Test
    fun doneIconAlphaFollowsWhetherThePollCanBeDone() {
        delegate.openPollEditor(null)
        val icon = sheet().findViewById<ImageView>(R.id.modal_end_icon).drawable
        assertEquals(127, icon.alpha)
        type("Q", "a", "b")
        assertEquals(255, icon.alpha)
        type("Q", "a", "")
        assertEquals(127, icon.alpha)
    }
}
