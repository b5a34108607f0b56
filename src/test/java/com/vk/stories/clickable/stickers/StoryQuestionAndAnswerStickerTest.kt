/*
 * Renders the question-and-answer story sticker with native graphics, so measured sizes and pixel
 * colours are real. One test checks layout size, drawn pixels, clickable mention areas after a
 * matrix change, alpha and copy() in turn. A sticker built with a profile gains a name line and
 * clickable mentions, while one built with null has neither.
 */
package com.vk.stories.clickable.stickers

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import com.vk.core.util.Screen
import com.vk.dto.stories.model.clickable.ClickableMention
import com.vk.dto.user.UserProfile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StoryQuestionAndAnswerStickerTest {
    /**
     * uid and fullName are expected in the mentions. The 80-character displayName exists only to
     * force truncation.
     */
    private val profile = UserProfile().apply {
        uid = 5
        screenName = "id5"
        displayName = "W".repeat(80)
        fullName = "Full Name"
    }

    /**
     * The 400×400 dp bitmap starts transparent, so any pixel the sticker does not paint reads 0.
     */
    private fun render(sticker: StoryQuestionAndAnswerSticker): Bitmap =
        Bitmap.createBitmap(Screen.dp(400), Screen.dp(400), Bitmap.Config.ARGB_8888).also { sticker.draw(Canvas(it)) }

    @Test
    fun layoutDrawCopyClicksAndAlpha() {
        val plain = StoryQuestionAndAnswerSticker("Question?", "Answer", null, Color.RED)
        val named = StoryQuestionAndAnswerSticker("Question?", "Answer", profile, Color.RED)
        // The long name is cut to the answer's 190 dp limit; the bubble grows to it and one line.
        assertTrue(named.getOriginalWidth() > plain.getOriginalWidth())
        assertTrue(named.getOriginalWidth() <= Screen.dp(190 + 20) + 1)
        assertTrue(named.getOriginalHeight() > plain.getOriginalHeight())
        assertTrue(named.getOriginalHeight() < plain.getOriginalHeight() + Screen.dp(30))
        // A short answer stays on one line, whatever fraction its measured width ends in.
        val oneLine = StoryQuestionAndAnswerSticker("Question?", "I", null, Color.RED).getOriginalHeight()
        for (answer in listOf("Answer", "Yes", "No way", "Maybe later", "Sure thing", "Tomorrow at noon"))
            assertEquals(answer, oneLine, StoryQuestionAndAnswerSticker("Question?", answer, null, Color.RED).getOriginalHeight(), 0f)

        val w = plain.getOriginalWidth().toInt()
        val h = plain.getOriginalHeight().toInt()
        val bitmap = render(plain)
        // Near the bottom edge the sticker is drawn in its colour, near the top right corner in
        // white, and just past its width nothing is drawn.
        assertEquals(Color.RED, bitmap.getPixel(w / 3, h - Screen.dp(3)))
        assertEquals(Color.WHITE, bitmap.getPixel(w - Screen.dp(30), Screen.dp(3)))
        assertEquals(0, bitmap.getPixel(w + 2, h / 2))

        // Without a profile there is nothing to tap, so the result is null rather than an empty
        // list.
        assertNull(plain.getClickableStickers())
        val still = named.getClickableStickers()!!
        // Scaling by 2 and then translating by (100, 50) maps each corner (x, y) to (2x + 100, 2y
        // + 50). For example, (10, 20) becomes (120, 90), checked within 2 px.
        named.stickerMatrix.setScale(2f, 2f)
        named.stickerMatrix.postTranslate(100f, 50f)
        val moved = named.getClickableStickers()!!
        assertEquals(2, moved.size)
        moved.indices.forEach { i ->
            val m = moved[i] as ClickableMention
            // Both mentions carry the full name rather than the display name, and the ref
            // "question_reply".
            assertEquals(listOf(5, "Full Name", "question_reply"), listOf(m.uid, m.name, m.ref))
            assertEquals(4, m.area.size)
            m.area.indices.forEach { p ->
                assertEquals(still[i].area[p].x * 2 + 100.0, m.area[p].x.toDouble(), 2.0)
                assertEquals(still[i].area[p].y * 2 + 50.0, m.area[p].y.toDouble(), 2.0)
            }
        }

        plain.setStickerAlpha(128)
        assertEquals(128, plain.getStickerAlpha())
        // At alpha 128 the red pixel is drawn half transparent, within 2 of 128.
        assertEquals(128.0, Color.alpha(render(plain).getPixel(w / 3, h - Screen.dp(3))).toDouble(), 2.0)
        plain.stickerMatrix.setTranslate(10f, 20f)
        // The copy is a new object that keeps the matrix and alpha and renders pixel for pixel the
        // same.
        val copy = plain.copy(null) as StoryQuestionAndAnswerSticker
        assertTrue(copy !== plain && copy.stickerMatrix == plain.stickerMatrix && copy.getStickerAlpha() == 128)
        assertEquals(plain.getOriginalWidth(), copy.getOriginalWidth())
        assertTrue(render(copy).sameAs(render(plain)))
    }
}
