/*
 * Shows the image paths passed in the intent as a horizontal gallery that moves one page per
 * swipe, with an "index/total" label above it. Tapping the close button or any image finishes the
 * screen. initView divides by imageCount, which stays at 1 until onRestoreData sets it from the
 * list size. So the label is only right if onRestoreData runs before initView. The label is first
 * built from the start position, then rebuilt from the scroll listener.
 */
package cn.com.torrovo.page.photopreview

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.PagerSnapHelper
import cn.com.torrovo.common.mvvm.base.BaseMvvmBindingActivity
import cn.com.torrovo.common.view.WrapContentLinearLayoutManager
import unnamed.ActivityPhotoBinding
import unnamed.PhotoPreviewAdapter
import unnamed.clickNoRepeat
import unnamed.itemClickNoRepeat

class PhotoActivity : BaseMvvmBindingActivity<ActivityPhotoBinding>() {

    /**
     * Holds the last position read by the scroll listener; it is not read back anywhere else.
     */
    private var currentPosition = 0
    private val imageList by lazy { intent.getStringArrayListExtra("imageslist") ?: arrayListOf() }
    /**
     * With no extra, the start index is 1. So a 3-image list opens on the second image and the
     * label shows "2/3".
     */
    private val initialPosition by lazy { intent.getIntExtra("images_position", 1) }
    private val adapter by lazy { PhotoPreviewAdapter().apply { setList(imageList) } }
    private var imageCount = 1

    override fun onRestoreData(savedInstanceState: Bundle?) {
        super.onRestoreData(savedInstanceState)
        // imageCount is the divisor for the index text, so it is floored at 1. An empty list shows
        // "1/1" with the default position of 1 instead of dividing by zero.
        imageCount = if (imageList.isEmpty()) 1 else imageList.size
    }

    override fun initView() {
        binding.ivClose.clickNoRepeat { finish() }
        // The modulo keeps the label within the total: a start position of 5 with 3 images gives
        // (5 % 3) + 1 = 3, so the label shows "3/3".
        binding.tvIndex.text = "${(initialPosition % imageCount) + 1}/$imageCount"
        val layoutManager = WrapContentLinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        binding.rvPhoto.layoutManager = layoutManager
        binding.rvPhoto.adapter = adapter
        binding.rvPhoto.smoothScrollToPosition(initialPosition)
        // Snap one page per swipe
        PagerSnapHelper().attachToRecyclerView(binding.rvPhoto)
        // The label is rebuilt on every scroll state change, including when a drag starts, not
        // only when the list settles.
        binding.rvPhoto.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // With one snapped page filling the width, the last visible item is the page being
                // shown.
                currentPosition = layoutManager.findLastVisibleItemPosition()
                binding.tvIndex.text = "${(currentPosition % imageCount) + 1}/${imageCount}"
            }

        })
        adapter.itemClickNoRepeat { _, _, _ ->
            finish()
        }
    }
}
