package com.vk.stickers.details

import android.app.Activity
import android.view.ViewGroup
import android.widget.Button
import billing.Billing
import com.dalsaza.lite.R
import com.vk.dto.stickers.StickerStockItem
import com.vk.stickers.bridge.GiftData

/** The buy button of a pack: its price, or that it is owned (a gift can be bought for an owned pack). */
class BuyPackController(private val activity: Activity, private val giftData: GiftData) {
    interface BuyPackListener {
        fun onPurchaseResult(pack: StickerStockItem, paid: Boolean)
    }

    private var listener: BuyPackListener? = null

    fun setListener(listener: BuyPackListener) {
        this.listener = listener
    }

    fun attach(container: ViewGroup, pack: StickerStockItem) {
        val owned = pack.purchased && giftData.userIds.isEmpty()
        val button = Button(activity)
        button.text = if (owned) activity.getString(R.string.sticker_pack_owned) else pack.price
        button.isEnabled = !owned
        button.setOnClickListener {
            Billing.purchase(activity, "stickers_${pack.id}") { paid ->
                if (paid && giftData.userIds.isEmpty()) pack.purchased = true
                listener?.onPurchaseResult(pack, paid)
                attach(container, pack)
            }
        }
        container.removeAllViews()
        container.addView(button)
    }
}
