/*
 * Lets the user pick a product either by browsing group tabs backed by a view pager or by typing a
 * keyword that filters the enabled product list into a recycler view. Search text changes drive
 * filterProducts, whose result replaces filteredProducts and is pushed to the adapter. Tab styling
 * is applied by hand to each tab's custom view, and the tabsReady flag keeps the tab listener idle
 * until initViews has attached those views. Tapping a search result returns that product's name to
 * the caller and finishes the activity.
 */
package cn.com.selnorix.trade.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import cn.com.selnorix.R
import cn.com.selnorix.common.base.activity.BaseActivity
import cn.com.selnorix.common.view.tablayout.TabLayout
import cn.com.selnorix.trade.bean.SearchObjProducts

import java.lang.ref.WeakReference
import java.util.Locale

import unnamed.ActivityHelper
import unnamed.ActivityProductListBinding
import unnamed.FontUtils
import unnamed.ProductDataManager
import unnamed.ProductGroupFragments
import unnamed.ProductListAdapter
import unnamed.ProductPagerAdapter
import unnamed.SimpleTextWatcher
import unnamed.ThemeManager

class ProductListActivity : BaseActivity() {
    private val binding by lazy { ActivityProductListBinding.inflate(layoutInflater) }
    private val fragments = mutableListOf<ProductGroupFragments>()
    private var filteredProducts = mutableListOf<SearchObjProducts>()
    private var productListAdapter : ProductListAdapter? = null
    /**
     * Loaded during construction, so ProductDataManager must already hold its product list when
     * this activity instance is created.
     */
    private var allProducts: MutableList<SearchObjProducts> = loadAllProducts()
    private var allProductsRef = WeakReference(allProducts)
    /**
     * Stays false until every tab has its custom view, so selection callbacks fired while tabs are
     * added or bound to the pager do nothing; tab 0 is then styled directly in initViews.
     */
    private var tabsReady: Boolean = false
    private var selectedProductName : String? = null

    /**
     * Case-insensitive substring match on prodName, with both sides uppercased in the default
     * locale; for example "eur" becomes "EUR" and matches a prodName of "EURUSD". Each call
     * returns a new list.
     */
    private fun filterProducts(keyword: String): MutableList<SearchObjProducts> {
        val currProducts = currentProducts()
        val upperKeyword = keyword.uppercase(Locale.getDefault())
        return currProducts.filter {
            it.prodName.uppercase(Locale.getDefault()).contains(upperKeyword)
        }.toMutableList()
    }

    /**
     * Keeps only products whose enable value is "1" or "2" and wraps each symbol in
     * SearchObjProducts; any other value is dropped.
     */
    private fun loadAllProducts(): MutableList<SearchObjProducts> {
        return ProductDataManager.instance.getProductList()
            .filter { it.enable == "2" || it.enable == "1" }
            .map { SearchObjProducts(it.symbol) }
            .toMutableList()
    }

    // The product list is only weakly cached and rebuilt once it has been collected
    private fun currentProducts(): List<SearchObjProducts> {
        if (allProductsRef.get() == null) {
            allProducts = loadAllProducts()
            allProductsRef = WeakReference(allProducts)
        }
        // The elvis fallback means callers always get a list, never null.
        return allProductsRef.get() ?: emptyList()
    }

    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.ivLeft -> finish()
            // Clearing the text fires afterTextChanged with an empty keyword, which hides the
            // clear icon and the result panel.
            R.id.ivClearEditText -> binding.etSearch.text.clear()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
    }

    override fun setListeners() {
        super.setListeners()
        binding.ivClearEditText.setOnClickListener(this)
        binding.etSearch.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                val keyword = binding.etSearch.text.toString()
                // An empty keyword only hides views; filteredProducts and the adapter keep the
                // rows from the last search.
                if (keyword.isEmpty()) {
                    binding.ivClearEditText.visibility = View.GONE
                    binding.layoutSearchResult.visibility = View.GONE
                } else {
                    binding.ivClearEditText.visibility = View.VISIBLE
                    binding.layoutSearchResult.visibility = View.VISIBLE
                    filteredProducts = filterProducts(keyword)
                    // With no match, the no-data view replaces the list and the adapter is not
                    // updated, so it keeps its previous rows while hidden.
                    if (filteredProducts.isEmpty()) {
                        binding.layoutNoData.noDataContainer.visibility = View.VISIBLE
                        binding.recyclerView.visibility = View.GONE
                    } else {
                        binding.layoutNoData.noDataContainer.visibility = View.GONE
                        binding.recyclerView.visibility = View.VISIBLE
                        // The adapter receives the same list object as filteredProducts, so click
                        // positions map onto it.
                        productListAdapter?.updateData(filteredProducts, s.toString())

                    }
                }
            }
        })

        productListAdapter?.setOnItemClickListener(object :
            ProductListAdapter.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                ActivityHelper.hideSoftKeyboard(this@ProductListActivity)
                val bundle =  Bundle().apply {
                    // getOrNull returns null for a position outside filteredProducts, so the extra
                    // is null instead of throwing.
                    putString("param_order_name_product", filteredProducts.getOrNull(position)?.prodName)
                }
                // The keyboard is hidden first, then the chosen name goes back under the key above
                // with result code 255.
                setResult(255, Intent().putExtras(bundle))
                finish()
            }

            override fun onItemSelected(keyword: String, position: Int) = Unit
        })

        binding.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // The same styling as tab 0 in initViews, so selected tabs look alike whether set
                // at start-up or by the user.
                if (tabsReady) {
                    val selectedTab = binding.tabLayout.getTabAt(tab.position)
                    val tvTab = selectedTab?.customView?.findViewById<TextView>(R.id.tvTab)
                    tvTab?.setTextColor(ContextCompat.getColor(context, R.color.c1d1d1d))
                    tvTab?.setBackgroundResource(R.drawable.draw_shape_cd2fc61_r6)
                    tvTab?.setTypeface(FontUtils.getFont(context, R.font.at_hauss_semi_bold))
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                if (tabsReady) {
                    val selectedTab = binding.tabLayout.getTabAt(tab.position)
                    val tvTab = selectedTab?.customView?.findViewById<TextView>(R.id.tvTab)
                    // Reverses the selected styling: themed text colour, no background, regular
                    // font.
                    tvTab?.setTextColor(ThemeManager.instance.getAttrColor(context, R.attr.color_cb81d1d1d_c99ffffff))
                    tvTab?.background = null
                    tvTab?.setTypeface(FontUtils.getFont(context, R.font.at_hauss_retina))
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab) = Unit
        })
    }

    override fun readIntentExtras() {
        super.readIntentExtras()
        // This name is passed to every group fragment in initViews, so it must be read before
        // initViews runs.
        selectedProductName = intent.getStringExtra("selectProductName")
    }

    override fun initViews() {
        super.initViews()
        binding.layoutTitleBar.tvTitle.text = getString(R.string.select_symbol)
        binding.layoutTitleBar.ivLeft.setOnClickListener(this)

        val productGroups = ProductDataManager.instance.getProductGroups()

        // Each group adds one fragment and one tab at the same index; the destructured first
        // component of the group is used as the tab text.
        productGroups
            .forEachIndexed { index, (groupName) ->
                fragments.add(ProductGroupFragments.newInstance(index, selectedProductName))
                binding.tabLayout.addTab(binding.tabLayout.newTab().setText(groupName))
        }

        binding.viewPager.adapter = ProductPagerAdapter(supportFragmentManager, fragments)

        binding.tabLayout.setupWithViewPager(binding.viewPager)

        // A second pass over the same indices sets the custom views only after the tab layout is
        // bound to the pager.
        productGroups
            .forEachIndexed { index, (groupName) ->
                val tab = binding.tabLayout.getTabAt(index)
                tab?.setCustomView(R.layout.item_deposit_tab)
                val tvTab = binding.tabLayout.getTabAt(index)
                val v = tvTab?.customView
                val tvName = v?.findViewById<TextView>(R.id.tvTab)
                // A null group name becomes an empty string before the display-name lookup.
                tvName?.text =
                    ProductDataManager.instance.getGroupDisplayName(context, groupName.orEmpty())
                // Tab 0 gets its selected style here because tabsReady was still false when it
                // became selected.
                if (index == 0) {
                    tvName?.setTextColor(ContextCompat.getColor(context, R.color.c1d1d1d))
                    tvName?.setBackgroundResource(R.drawable.draw_shape_cd2fc61_r6)
                    tvName?.setTypeface(FontUtils.getFont(context, R.font.at_hauss_semi_bold))
                }
        }

        // From here on, the tab listener restyles tabs as the user switches between them.
        tabsReady = true

        binding.recyclerView.layoutManager = LinearLayoutManager(this).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
        // The adapter starts with the current filteredProducts list, and an index of -1 leaves no
        // row marked as selected.
        productListAdapter =
            ProductListAdapter(this@ProductListActivity, filteredProducts, true).apply {
                setSelectedIndex(-1)
        }

        binding.recyclerView.adapter = productListAdapter

        // The two description strings are shown on two lines.
        binding.layoutNoData.tvNoDataDesc.text =
            getString(R.string.not_found_desc1) + "\n" + getString(R.string.not_found_desc2)
    }
}
