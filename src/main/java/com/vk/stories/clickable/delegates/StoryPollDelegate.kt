/*
 * Opens a bottom-sheet poll editor over the story editor and turns its result into a poll sticker
 * on the drawing view group. openPollEditor builds a PollEditorScreen and connects its callbacks
 * to the sheet, the host activity and the sticker group, then shows the sheet. When a poll is
 * created, a photo background is loaded and blurred, a sticker is added or updated, and the sheet
 * is closed. Closing the sheet reports back to the editor contract. The host forwards activity
 * results through onActivityResult so that the open editor screen receives them.
 */
package com.vk.stories.clickable.delegates

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.LayoutInflater
import com.vk.core.files.FileUtils
import com.vk.attachpicker.stickers.StickersDrawingViewGroup
import com.vk.bridges.AuthBridge
import com.vk.core.dialogs.bottomsheet.RatioContentSnapStrategy
import com.vk.core.dialogs.bottomsheet.ModalBottomSheet
import com.vk.core.util.BitmapUtils
import com.vk.core.util.Exif
import com.vk.core.util.ReferenceExt
import com.vk.core.util.ResUtils
import com.vk.dto.polls.PhotoPoll
import com.vk.dto.stories.model.StickerType
import com.vk.poll.fragments.PollEditorScreen
import com.vk.stat.scheme.SchemeStat
import com.vk.stories.clickable.models.StoryPollHashtagTypeParams
import com.vk.stories.clickable.stickers.StoryPollSticker
import com.vk.stories.editor.base.BaseCameraEditorContract
import com.vk.stories.editor.base.BaseCameraEditorViewAnimationsDelegate
import com.dalsaza.lite.attachments.PollAttachment
import com.dalsaza.lite.auth.VKAccountManager
import java.io.File
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt

/**
 * Класс отвечает за создание/редактирование опроса
 *
 * @property activityRef - активити(используется для создания экрана опроса)
 * @property editorContract - контракт приемника опроса
 * @property stickersDrawingViewGroup - view группа, поверха которой будет отрисовываться виджет опроса
 */
class StoryPollDelegate(
    activity: Activity?,
    private val editorContract: BaseCameraEditorContract.Presenter,
    private val stickersDrawingViewGroup: StickersDrawingViewGroup,
    private val animationsDelegate: BaseCameraEditorViewAnimationsDelegate
) {

    /**
     * Held weakly so the delegate does not keep the activity alive; openPollEditor does nothing
     * once the reference has been cleared.
     */
    private val activityRef = ReferenceExt.weak(activity)
    /**
     * Set at the end of each openPollEditor call and held weakly, so onActivityResult does nothing
     * when no editor screen is still referenced.
     */
    private var pollEditorScreen: WeakReference<PollEditorScreen>? = null

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        pollEditorScreen?.get()?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Метод для создания/редактирования стикера опроса
     *
     * @param existedSticker - стикер, для которого будет открыт редактор опроса(Если стикер = null, то создаем новый,
     * иначе редактируем переданный стикер)
     */

    fun openPollEditor(existedSticker: StoryPollSticker?) {

        //Такой опрос нельзя отредактировать, ничего не делаем
        if (existedSticker?.params?.poll?.isLocked == true) return

        //Если стикер принадлежить другому пользователю, то его нельзя отредактировать и ничего не делаем
        if (existedSticker?.params?.poll?.let { it.ownerId != AuthBridge.get().getUserId() } == true) return

        // Checked before the sticker enters edit mode and the controls are hidden, so a missing
        // activity leaves the editor state untouched.
        val activity = activityRef.get() ?: return

        //устанавливаем на стикере режим редактирования
        existedSticker?.setInEditMode(true)
        animationsDelegate.hideControls()
        stickersDrawingViewGroup.invalidate()

        //Иконка готовности (R.drawable.ic_done_outline_28) в заголовке редактора
        val doneDrawable: Drawable = ResUtils.drawable(2131231796)
        doneDrawable.setTint(ResUtils.getColor(2131100177))

        // The editor receives the current account id, the STORY screen name, the existing poll
        // wrapped as an attachment (null for a new poll) and a timeout of one day plus five
        // minutes, which is 86400 + 300 = 86700 seconds.
        val pollEditorScreen: PollEditorScreen =
            PollEditorScreen(
                VKAccountManager.getCurrent().uid,
                SchemeStat.EventScreen.STORY.name,
                existedSticker?.params?.poll?.let {
                    PollAttachment(it)
                },
                multiEnabled = true,
                currentTimeout = TimeUnit.DAYS.toSeconds(1) + TimeUnit.MINUTES.toSeconds(5)
            )

        //Создаем view созданного PollEditorScreen-а
        val inflater = LayoutInflater.from(activity)
        // The content view must exist before onViewCreated is called and before it is passed to
        // the sheet below; onDestroyView is called from the dismiss listener.
        val pollEditorScreenContentView = pollEditorScreen.createView(inflater, null)
        pollEditorScreen.onViewCreated()

        //Флаг, который указывает, создан ли в итоге рдактора опрос
        var isPollCreated = false

        // Создаем ModalBottomSheet, чтобы показать в нем созданный pollEditorScreen
        val bottomSheet = ModalBottomSheet.Builder(activity)
            .setStyleAttr(2130968725)
            .setEndIcon(doneDrawable)
            .setCancelable(false)
            .setOnDismissListener(DialogInterface.OnDismissListener {
                pollEditorScreen.onDestroyView()
                existedSticker?.setInEditMode(false)
                // Passes true when an existing sticker was edited or a new poll was created, and
                // false only when a new poll was abandoned. The created listener sets
                // isPollCreated before it closes the sheet, so the flag is already true at this
                // point.
                editorContract.onStickerEditorClosed(existedSticker != null || isPollCreated)
                stickersDrawingViewGroup.invalidate()
            })
            .setOnEndIconClickListener { pollEditorScreen.onDoneClick() }
            .setOnCloseClickListener { pollEditorScreen.onCloseClick() }
            .setTitle(2131888885)
            .setView(pollEditorScreenContentView)
            .setContentSnapStrategy(RatioContentSnapStrategy(0.85f))
            .setFullScreen(true)
            .show()

        // Dims the done icon to about half opacity (127 of 255) while the editor reports that done
        // is disabled.
        pollEditorScreen.setOnDoneEnabledChangeListener { isEnabled ->
            doneDrawable.alpha = if (isEnabled) 255 else 127
        }

        // Activities started here return their results through onActivityResult, which forwards
        // them to this screen.
        pollEditorScreen.setActivityStarter { intent, requestCode ->
            activity.startActivityForResult(intent, requestCode)
        }

        pollEditorScreen.setOnPollCreatedListener { attachment, localUri ->
            isPollCreated = true
            val poll = attachment.poll
            // Any throwable raised while loading or blurring is caught, so the sticker is still
            // created or updated with the poll's background left as it was.
            try {
                if (poll.background is PhotoPoll) {
                    // With no local URI, the bitmap already held by the photo background is used;
                    // otherwise the file is decoded from its real path and rotated by its Exif
                    // orientation.
                    val bitmap = if (localUri.isNullOrEmpty()) {
                        (poll.background as PhotoPoll).bitmap
                    } else {
                        val filePath: String = FileUtils.tryToGetRealPath(Uri.parse(localUri)) ?: ""
                        val orientation = Exif.getOrientation(File(filePath))

                        var bitmap: Bitmap = BitmapFactory.decodeFile(filePath)
                        if (orientation != 0) {
                            bitmap = BitmapUtils.rotate(bitmap, orientation, false)
                        }
                        bitmap
                    }

                    try {
                        if (bitmap != null) {
                            val width = StoryPollSticker.stickerWidth.toInt()
                            // The blurred copy uses a fixed ratio of the sticker width: for a
                            // width of 500, the height is 500 * 0.576 = 288.
                            val height = (width * 0.576f).roundToInt()
                            val blurImage = BitmapUtils.blur(bitmap,
                                width,
                                height)
                            (poll.background as? PhotoPoll)?.let {
                                it.bitmap = bitmap
                                it.blurredBitmap = blurImage
                            }
                        }
                    } catch (e: Throwable) {
                    }

                }
            } catch (e: Throwable) {
            }

            val contentParams = StoryPollHashtagTypeParams(poll)
            //Либо создаем новый стикер, либо меняем данные у имеющегося
            if (existedSticker == null) {
                //Перед добавлением нового стикера удаляем прежний стикер опроса, если он есть
                val existedPollSticker = stickersDrawingViewGroup.stickersState.stickers
                    .find { it is StoryPollSticker }
                // find returns the first poll sticker, so at most one sticker is removed before
                // the new one is added.
                if (existedPollSticker != null) stickersDrawingViewGroup.removeSticker(existedPollSticker)
                stickersDrawingViewGroup.addSticker(StoryPollSticker(contentParams))
            }
            else {
                // The contract is told that a poll sticker changed, the new params replace the old
                // ones, and the group is redrawn.
                editorContract.onStickerEdited(StickerType.POLL)
                existedSticker.params = contentParams
                stickersDrawingViewGroup.invalidate()
            }
            // Closing the sheet triggers the dismiss listener, which ends edit mode and reports to
            // the contract.
            bottomSheet.close()
        }

        this.pollEditorScreen = ReferenceExt.weak(pollEditorScreen)
    }
}
