package com.vk.stickers.details

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vk.core.util.Screen
import com.vk.dto.stickers.StickerItem
import com.vk.dto.stickers.StickerStockItem
import com.vk.imageloader.view.VKImageView

/** The pack's title, its stickers and a footer with its description. Stickers start under the buy container. */
class StickerDetailsAdapter(private val pack: StickerStockItem) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private class Holder(view: View) : RecyclerView.ViewHolder(view)

    fun getPack(): StickerStockItem = pack

    fun getHeaderPosition(): Int = 0

    fun getBuyContainerPosition(): Int = 1

    fun getFooterPosition(): Int = pack.stickers.size + 1

    fun isSticker(position: Int): Boolean = position in 1..pack.stickers.size

    fun getSticker(position: Int): StickerItem = pack.stickers[position - 1]

    fun isLastRowFull(): Boolean = pack.stickers.size % 4 == 0

    override fun getItemCount(): Int = pack.stickers.size + 2

    override fun getItemViewType(position: Int): Int = if (isSticker(position)) 1 else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = if (viewType == 1) VKImageView(parent.context) else TextView(parent.context)
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, if (viewType == 1) Screen.dp(64) else ViewGroup.LayoutParams.WRAP_CONTENT)
        return Holder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder.itemView
        when {
            isSticker(position) -> (view as VKImageView).load(getSticker(position).url)
            position == getHeaderPosition() -> (view as TextView).text = pack.title
            else -> (view as TextView).text = pack.description
        }
    }
}
