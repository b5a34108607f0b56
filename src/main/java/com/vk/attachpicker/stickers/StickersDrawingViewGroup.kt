package com.vk.attachpicker.stickers

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.widget.FrameLayout

class StickersState {
    val stickers: MutableList<ISticker> = ArrayList()
}

/** A story canvas: its child views, with the stickers drawn over them in the order they were added. */
class StickersDrawingViewGroup @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    val stickersState = StickersState()

    fun addSticker(sticker: ISticker) {
        stickersState.stickers.add(sticker)
        invalidate()
    }

    fun removeSticker(sticker: ISticker) {
        stickersState.stickers.remove(sticker)
        invalidate()
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        stickersState.stickers.forEach { (it as? CanvasSticker)?.draw(canvas) }
    }
}
