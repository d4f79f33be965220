/*
 * Full-screen image preview that pages horizontally, one item per swipe, through image strings
 * taken from the launching intent, with a 1-based "current/total" indicator. Binding, image list,
 * start position and adapter are all lazy. They are built on first use, which happens in onCreate
 * and initData. initData wires the close button and a RecyclerView with a PagerSnapHelper. It also
 * adds a scroll listener that rewrites the indicator and makes an item tap close the screen.
 */
package cn.com.selnorix.page.photoPreview

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import cn.com.selnorix.common.base.activity.BaseActivity
import unnamed.ActivityPhotoPreviewBinding
import unnamed.PhotoPreviewAdapter
import unnamed.clickNoRepeat
import unnamed.setOnItemClickNoRepeat

class PhotoActivity : BaseActivity() {

    private val binding by lazy { fetchBinding() }

    private val imageList: ArrayList<String> by lazy { createImageList() }

    /**
     * Falls back to 1, the second image, when the intent has no "images_position" extra.
     */
    private val initialPosition by lazy { fetchInitialPosition() }

    private var currentPosition = 0

    private val adapter by lazy { fetchAdapter() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
    }

    override fun initData() {
        super.initData()
        binding.ivClose.clickNoRepeat {
            finish()
        }
        // imageList must be non-empty here, because its size is the divisor. The modulo wraps an
        // out-of-range start: position 5 with 3 images gives 5 % 3 + 1 = 3, shown as "3/3".
        binding.tvIndicator.text = "${initialPosition % imageList.size + 1}/${imageList.size}"
        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        binding.recyclerView.layoutManager = layoutManager
        binding.recyclerView.adapter = adapter
        // Starts at the requested image; the scroll listener below then keeps the indicator in
        // step.
        binding.recyclerView.smoothScrollToPosition(initialPosition)
        // Snaps every fling to a single page, so once scrolling settles only one item fills the
        // view.
        PagerSnapHelper().attachToRecyclerView(binding.recyclerView)
        binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener(){
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Runs on every scroll state change. While dragging, two pages can be visible and
                // the rightmost one is taken. After the snap, only the settled page remains.
                currentPosition = layoutManager.findLastVisibleItemPosition()
                binding.tvIndicator.text = "${currentPosition % imageList.size + 1}/${imageList.size}"
            }
        })
        adapter.setOnItemClickNoRepeat {_, _, _ ->
            finish()
        }
    }

    private fun fetchBinding() = ActivityPhotoPreviewBinding.inflate(layoutInflater)

    /**
     * Reading the adapter also reads the lazy imageList, which triggers reading the intent extra.
     */
    private fun fetchAdapter() = PhotoPreviewAdapter().also {
        it.setList(imageList)
    }

    private fun fetchInitialPosition() = intent.getIntExtra("images_position", 1)

    /**
     * A missing "imageslist" extra yields an empty list.
     */
    private fun createImageList(): ArrayList<String> = intent.getStringArrayListExtra("imageslist") ?: ArrayList()
}
