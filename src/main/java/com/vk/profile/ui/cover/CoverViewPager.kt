/*
 * Pages through several cover images. Each call to setCovers installs a fresh adapter whose pages
 * are image views, made and loaded when the pager asks for them and removed when it drops them.
 */
package com.vk.profile.ui.cover

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.vk.imageloader.view.VKImageView

/** A community cover that pages through several images. */
class CoverViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {

    fun setCovers(urls: List<String>) {
        // A new adapter every call resets the pager to the new list.
        adapter = object : PagerAdapter() {
            override fun getCount() = urls.size

            // The page object is the image view itself, so identity is the test.
            override fun isViewFromObject(view: View, obj: Any) = view === obj

            override fun instantiateItem(container: ViewGroup, position: Int): Any =
                VKImageView(context).apply {
                    scaleType = ImageView.ScaleType.CENTER_CROP
                    load(urls[position])
                    container.addView(this)
                }

            // The removed view is the page object made in instantiateItem.
            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) = container.removeView(obj as View)
        }
    }
}
