/*
 * Draws a story sticker that shows a question in a white bubble and an answer in a colored,
 * mirrored bubble below it, with an optional @handle line for the answering user. It also reports
 * both bubbles as tappable mentions of that user. The init block measures the text once and fixes
 * the layouts, the bubble bounds and the tap polygons. drawContent, getOriginalWidth,
 * getOriginalHeight and getClickableStickers only read those values. setStickerAlpha changes the
 * paints and drawables that later draws use.
 */
package com.vk.stories.clickable.stickers

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import androidx.annotation.ColorInt
import com.vk.attachpicker.stickers.CanvasSticker
import com.vk.attachpicker.stickers.ISticker
import com.vk.attachpicker.stickers.StoryQuestionBackgroundDrawable
import com.vk.attachpicker.stickers.text.MakerOfClickableStickers
import com.vk.core.extensions.sanitize
import com.vk.core.ui.Font
import com.vk.core.util.ColorUtils
import com.vk.core.util.Screen
import com.vk.core.util.maxLineWidth
import com.vk.dto.stories.model.clickable.ClickableMention
import com.vk.dto.stories.model.clickable.ClickablePoint
import com.vk.dto.stories.model.clickable.ClickableSticker
import com.vk.dto.user.UserProfile
import com.vk.emoji.Emoji
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * The question bubble is right-aligned at the top; the answer bubble is left-aligned and starts
 * bottomOffset above the question's bottom, so the two overlap.
 */
class StoryQuestionAndAnswerSticker(
        private val question: String,
        private val answer: String,
        private val userProfile: UserProfile?,
        @ColorInt private val backgroundColor: Int
) : CanvasSticker(), MakerOfClickableStickers {

    /**
     * MIN_WIDTH_DP sets the wrap width used to measure the question; MAX_WIDTH_DP caps the answer
     * bubble. Both pass through Screen.dp in init.
     */
    companion object {
        private const val MIN_WIDTH_DP = 150
        private const val MAX_WIDTH_DP = 190
    }

    /**
     * Passes the source's constructor arguments, so init runs again and builds new layouts and
     * bounds; copy uses this when it has no target.
     */
    constructor(sticker: StoryQuestionAndAnswerSticker) : this(
            question = sticker.question,
            answer = sticker.answer,
            userProfile = sticker.userProfile,
            backgroundColor = sticker.backgroundColor
    )

    override val minScaleLimit = 0.5f
    override val maxScaleLimit = 4f

    private val horizontalPadding = Screen.dp(20).toFloat()
    private val bottomOffset = Screen.dp(8).toFloat()
    private val verticalPadding = Screen.dp(8).toFloat()
    private val innerPadding = Screen.dp(10).toFloat()
    private val largeSpacing = Screen.dp(28).toFloat()
    /**
     * Extra step below the username: drawing starts at innerPadding and adds this, so with a
     * username the answer text begins at 10 + 18 = 28dp.
     */
    private val gapHeight = largeSpacing - innerPadding

    /**
     * Smaller paint used to test whether the question fits on one line at the minimum width; a
     * question that wraps is also drawn with it.
     */
    private val questionPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.BLACK
        textSize = Screen.dp(14).toFloat()
        typeface = Font.secondaryTypeface()
    }

    /**
     * Larger paint the question switches to when it fits on one line with questionPaint.
     */
    private val questionTextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.BLACK
        textSize = Screen.dp(18).toFloat()
        typeface = Font.primaryTypeface()
    }

    private val answerPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textSize = Screen.dp(18).toFloat()
        typeface = Font.primaryTypeface()
    }

    private val subtitlePaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ColorUtils.applyAlpha(Color.WHITE, 0.6f)
        textSize = Screen.dp(13).toFloat()
        typeface = Font.secondaryTypeface()
    }

    private val questionBackground = StoryQuestionBackgroundDrawable()
    private val answerBackground = StoryQuestionBackgroundDrawable()

    /**
     * Each final layout is built on emoji-replaced text, with a width taken from a plain-text
     * layout measured first; userNameLayout is null exactly when userProfile is null.
     */
    private val questionTextLayout: StaticLayout
    private val answerTextLayout: StaticLayout
    private val userNameLayout: StaticLayout?

    private val questionOffsetX: Float
    /**
     * answerOffsetX is the left inset of the username and answer text, backgroundOffsetX is the x
     * where the right-aligned question bubble starts, and backgroundY is the y where the answer
     * bubble starts.
     */
    private val answerOffsetX: Float
    private val backgroundOffsetX: Float
    private val backgroundY: Float

    /**
     * Four corners of each tap area as x,y pairs in unscaled sticker coordinates, ordered
     * top-left, top-right, bottom-right, bottom-left.
     */
    private val answerClickablePoints = FloatArray(8)
    private val questionClickablePoints = FloatArray(8)

    init {
        val minWidth = Screen.dp(MIN_WIDTH_DP)
        val maxWidth = Screen.dp(MAX_WIDTH_DP)

        val horizontalInsets = Screen.dp(22)
        // With a 150dp minimum and 22dp of insets, the question is first wrapped at 128dp.
        val contentMinWidth = minWidth - horizontalInsets

        var questionLayoutPaint: TextPaint = questionPaint
        var questionBaselineLayout: StaticLayout = StaticLayout(
                question,
                questionLayoutPaint,
                contentMinWidth,
                Layout.Alignment.ALIGN_NORMAL,
                1f,
                0f,
                false
        )
        // A question that fits on one line at 14dp is laid out again at 18dp with the same 128dp
        // width, so short questions get larger text and may now wrap.
        if (questionBaselineLayout.lineCount == 1) {
            questionLayoutPaint = questionTextPaint
            questionBaselineLayout = StaticLayout(
                    question,
                    questionLayoutPaint,
                    contentMinWidth,
                    Layout.Alignment.ALIGN_NORMAL,
                    1f,
                    0f,
                    false
            )
            questionOffsetX = innerPadding
        } else {
            questionOffsetX = verticalPadding + Screen.dp(2)
        }
        val emoji = Emoji.instance()
        // The width is the widest measured line plus the text inset, rounded, so the layout hugs
        // the text. It measures the raw question but draws the emoji-replaced one with the paint
        // chosen above.
        questionTextLayout = StaticLayout(
                emoji.replaceEmoji(question),
                questionLayoutPaint,
                (questionOffsetX + questionBaselineLayout.maxLineWidth()).roundToInt(),
                Layout.Alignment.ALIGN_NORMAL,
                1f,
                0f,
                false
        )

        // A 9dp avatar slot puts the answer text at 9 + 10 = 19dp and the content start at 29dp,
        // so answer and username may be up to 190 - 29 = 161dp wide.
        val avatarSize = Screen.dp(12) * 0.75f
        answerOffsetX = avatarSize + innerPadding
        val answerContentStart = answerOffsetX + innerPadding
        val contentMaxWidth = maxWidth - answerContentStart
        val answerBaselineLayout = StaticLayout(
                answer,
                answerPaint,
                contentMaxWidth.roundToInt(),
                Layout.Alignment.ALIGN_NORMAL,
                1f,
                0f,
                false
        )
        // Laid out again at the ceiling of its widest line, so the bubble width below follows the
        // actual text rather than the 161dp limit.
        answerTextLayout = StaticLayout(
                emoji.replaceEmoji(answer),
                answerPaint,
                ceil(answerBaselineLayout.maxLineWidth()).toInt(),
                Layout.Alignment.ALIGN_NORMAL,
                1f,
                0f,
                false
        )

        // Question bubble is the layout width plus 22dp across, and the layout height plus 8dp
        // above and below; the padding is rounded to whole pixels before doubling.
        val questionDrawableWidth = questionTextLayout.width + horizontalInsets
        val questionDrawableHeight = questionTextLayout.height + verticalPadding.roundToInt() * 2

        questionBackground.setColors(intArrayOf(Color.WHITE, Color.WHITE))
        questionBackground.setBounds(0, 0, questionDrawableWidth, questionDrawableHeight)

        val usernameWidth: Float
        val usernameHeight: Float
        if (userProfile == null) {
            userNameLayout = null
            usernameWidth = 0f
            usernameHeight = 0f
        } else {
            val rawUsername = userProfile.screenName
            // A screen name that is null, empty or exactly "id" followed by the uid is passed over
            // for the fallback below.
            val cleanUsername = "@" + if (!rawUsername.isNullOrEmpty() && "id${userProfile.uid}" != rawUsername) {
                rawUsername
            } else {
                // no usable screen name: fall back to the display name, then to the id-based one
                userProfile.displayName ?: "id${userProfile.uid}"
            }

            fun measureWidth(text: String) = subtitlePaint.measureText(text)

            // A handle narrower than 161dp is used as it is; otherwise it is cut to the longest
            // prefix the search below finds that fits, with no ellipsis.
            val nicknameForDisplay =
                    if (measureWidth(cleanUsername) < contentMaxWidth) {
                        cleanUsername
                    } else {
                        // firstly halve the username until it fits
                        var candidate = cleanUsername.sanitize()
                        // Halves at least once, since this branch runs only when the whole handle
                        // is too wide; e.g. 40 characters go to 20, then to 10 if 20 still
                        // overflow.
                        do {
                            candidate = candidate.substring(0, candidate.length / 2).sanitize()
                        } while (measureWidth(candidate) > contentMaxWidth)
                        // then grow it back one symbol at a time while it still fits
                        var start = candidate.length + 1
                        val limit = candidate.length * 2
                        // The limit is twice the halved length: from a 10-character candidate it
                        // tries prefixes of 11 to 19 characters of the full handle. If all of them
                        // fit, the 19-character one is kept.
                        while (start < limit) {
                            val chunk = cleanUsername.substring(0, start)
                            candidate = chunk.sanitize()
                            if (measureWidth(candidate) > contentMaxWidth) {
                                // On the first prefix that overflows, it drops back one character
                                // to the last prefix that fitted.
                                candidate = candidate.substring(0, start - 1).sanitize()
                                break
                            }
                            ++start
                        }

                        candidate
                    }
            userNameLayout = StaticLayout(
                    nicknameForDisplay,
                    subtitlePaint,
                    contentMaxWidth.roundToInt(),
                    Layout.Alignment.ALIGN_NORMAL,
                    1f,
                    0f,
                    false
            )
            usernameWidth = userNameLayout.maxLineWidth()
            usernameHeight = userNameLayout.height.toFloat()
        }

        // Answer bubble is 29dp plus the wider of the answer text and the username; e.g. a 100dp
        // answer and a 120dp username give 149dp. Its height stacks the username, the answer text
        // and innerPadding above and below.
        val answerDrawableWidth = answerContentStart + max(answerTextLayout.width.toFloat(), usernameWidth)
        val answerDrawableHeight =
                usernameHeight + answerTextLayout.height.toFloat() + innerPadding * 2

        answerBackground.setColors(intArrayOf(backgroundColor, backgroundColor))
        answerBackground.setBounds(
                /* left = */ 0,
                /* top = */ 0,
                /* right = */ answerDrawableWidth.roundToInt(),
                /* bottom = */ answerDrawableHeight.roundToInt()
        )
        answerBackground.setMirrored(true)

        // Must come after both setBounds calls because getOriginalWidth reads both bounds. E.g. a
        // 149dp answer, a 150dp question and 20dp of padding give a 170dp sticker, with the
        // question at x = 20dp and flush with the right edge.
        backgroundOffsetX = getOriginalWidth() - questionBackground.bounds.width()
        // The answer bubble starts 8dp above the question's bottom; getOriginalHeight subtracts
        // the same 8dp.
        backgroundY = questionBackground.bounds.height() - bottomOffset

        // Answer tap area runs in x from the 9dp avatar slot to the bubble's rounded right edge,
        // and in y from backgroundY down by the rounded bubble height.
        answerClickablePoints[0] = avatarSize // x1
        answerClickablePoints[1] = backgroundY // y1
        answerClickablePoints[2] = answerDrawableWidth.roundToInt().toFloat() // x2
        answerClickablePoints[3] = answerClickablePoints[1] // y2
        answerClickablePoints[4] = answerClickablePoints[2] // x3
        answerClickablePoints[5] = answerClickablePoints[1] + answerDrawableHeight.roundToInt() // y3
        answerClickablePoints[6] = answerClickablePoints[0] // x4
        answerClickablePoints[7] = answerClickablePoints[5] // y4

        // Question tap area runs from the bubble's left edge to 9dp short of its right edge, and
        // from the top of the sticker down by the bubble height.
        questionClickablePoints[0] = backgroundOffsetX // x1
        questionClickablePoints[1] = 0f // y1
        questionClickablePoints[2] =
                backgroundOffsetX + questionDrawableWidth - avatarSize // x2
        questionClickablePoints[3] = questionClickablePoints[1] // y2
        questionClickablePoints[4] = questionClickablePoints[2] // x3
        questionClickablePoints[5] =
                questionClickablePoints[1] + questionDrawableHeight // y3
        questionClickablePoints[6] = questionClickablePoints[0] // x4
        questionClickablePoints[7] = questionClickablePoints[5] // y4
    }

    /**
     * One chain of translations places everything: the answer bubble at (0, backgroundY), its text
     * at answerOffsetX, then back to (backgroundOffsetX, 0) for the question. Because the answer
     * is drawn first, the question bubble covers the overlap. The outer save/restore undoes all of
     * these translations.
     */
    override fun drawContent(canvas: Canvas) {
        canvas.save()
        var y = innerPadding
        canvas.translate(0f, backgroundY)
        answerBackground.draw(canvas)

        // The username has its own save, so its offset does not add to the answer's; only y
        // carries on, growing by gapHeight.
        userNameLayout?.let { usernameLayout ->
            val saveCount = canvas.save()
            canvas.translate(answerOffsetX, y)
            usernameLayout.draw(canvas)
            canvas.restoreToCount(saveCount)
            y += gapHeight
        }

        canvas.translate(answerOffsetX, y)
        answerTextLayout.draw(canvas)

        // Cancels the answer text's offset (answerOffsetX, backgroundY + y) and moves to
        // backgroundOffsetX, so the question bubble draws from (backgroundOffsetX, 0).
        canvas.translate(backgroundOffsetX - answerOffsetX, -backgroundY - y)

        questionBackground.draw(canvas)
        // Text inset by questionOffsetX and verticalPadding, matching the 8dp top padding counted
        // in the bubble height.
        canvas.translate(questionOffsetX, verticalPadding)
        questionTextLayout.draw(canvas)
        canvas.restore()
    }

    /**
     * With no target, a fresh sticker is built from this one's arguments; a target of another
     * sticker type fails the cast with ClassCastException. The result is passed to super.copy and
     * then returned.
     */
    override fun copy(sticker: ISticker?): ISticker = ((sticker
            ?: StoryQuestionAndAnswerSticker(this)) as StoryQuestionAndAnswerSticker).also { super.copy(it) }

    /**
     * Returns null without a userProfile. Otherwise it returns two question_reply mentions of the
     * same user, one for each bubble, with the stored corners mapped through stickerMatrix and
     * rounded to whole pixels.
     */
    override fun getClickableStickers(): List<ClickableSticker>? {
        return userProfile?.let { profile ->
            val answerTransformedPoints = FloatArray(8)
            // Maps into a new array, so the stored untransformed corners stay as they are for
            // later calls.
            stickerMatrix.mapPoints(answerTransformedPoints, answerClickablePoints)
            val answerPoints = listOf(
                    ClickablePoint(answerTransformedPoints[0].roundToInt(), answerTransformedPoints[1].roundToInt()),
                    ClickablePoint(answerTransformedPoints[2].roundToInt(), answerTransformedPoints[3].roundToInt()),
                    ClickablePoint(answerTransformedPoints[4].roundToInt(), answerTransformedPoints[5].roundToInt()),
                    ClickablePoint(answerTransformedPoints[6].roundToInt(), answerTransformedPoints[7].roundToInt())
            )

            val questionTransformedPoints = FloatArray(8)
            stickerMatrix.mapPoints(questionTransformedPoints, questionClickablePoints)
            val questionPoints = listOf(
                    ClickablePoint(questionTransformedPoints[0].roundToInt(), questionTransformedPoints[1].roundToInt()),
                    ClickablePoint(questionTransformedPoints[2].roundToInt(), questionTransformedPoints[3].roundToInt()),
                    ClickablePoint(questionTransformedPoints[4].roundToInt(), questionTransformedPoints[5].roundToInt()),
                    ClickablePoint(questionTransformedPoints[6].roundToInt(), questionTransformedPoints[7].roundToInt())
            )

            listOf(
                    ClickableMention(
                            profile.uid,
                            profile.fullName,
                            "question_reply",
                            userProfile,
                            null,
                            answerPoints
                    ),
                    ClickableMention(
                            profile.uid,
                            profile.fullName,
                            "question_reply",
                            userProfile,
                            null,
                            questionPoints
                    )
            )
        }
    }

    /**
     * Bubble heights added, minus the 8dp overlap.
     */
    override fun getOriginalHeight(): Float {
        return (questionBackground.bounds.height()
                + answerBackground.bounds.height()
                - bottomOffset)
    }

    /**
     * Width of the wider bubble plus horizontalPadding; init calls this to right-align the
     * question, so it may only read values set before that call.
     */
    override fun getOriginalWidth(): Float {
        return max(answerBackground.bounds.width(), questionBackground.bounds.width()) + horizontalPadding
    }

    /**
     * Starts at the base class's value; getStickerAlpha returns this field from then on.
     */
    private var stickerAlpha: Int = super.getStickerAlpha()

    override fun getStickerAlpha(): Int = stickerAlpha

    /**
     * Applies alpha to both bubbles and to the paints the answer and question layouts draw with,
     * which are answerPaint and the question paint chosen in init, so later draws keep it.
     */
    override fun setStickerAlpha(alpha: Int) {
        stickerAlpha = alpha
        answerBackground.setAlpha(alpha)
        answerTextLayout.paint.setAlpha(alpha)
        questionBackground.setAlpha(alpha)
        questionTextLayout.paint.setAlpha(alpha)
    }
}
