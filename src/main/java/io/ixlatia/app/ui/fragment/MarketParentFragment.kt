/*
 * Builds a tabbed pager of market categories. initData fetches the categories from the server,
 * addDefaultCategories puts two fixed ones in front, and setupPager hands the list to
 * CategoryPagerAdapter. The adapter creates one MarketFragment per position, with that category as
 * its argument. The tab bar is bound to the ViewPager, and selecting a tab moves the pager to that
 * page.
 */
package io.ixlatia.app.ui.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import io.ixlatia.app.R
import io.ixlatia.app.model.SymbolCategory
import io.ixlatia.app.model.SymbolCategoryResult
import io.ixlatia.app.net.ApiClient
import io.ixlatia.app.net.ApiSubscriber2
import io.ixlatia.app.net.RxSchedulers
import io.ixlatia.app.ui.widget.tablayout.listener.TabListener
import io.ixlatia.app.utils.CollectionUtils
import io.ixlatia.app.utils.showToast
import kotlinx.android.synthetic.main.fragment_market_parent.*

class MarketParentFragment : BaseFragment(){


    // Stays null until the category request succeeds and setupPager creates it.
    private var pagerAdapter : CategoryPagerAdapter? = null



   override fun getLayoutId(): Int = R.layout.fragment_market_parent

    override fun initViews() {

    }

    override fun initData() {
        fetchCategories()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun setupPager(categorys : ArrayList<SymbolCategory>){
        pagerAdapter = CategoryPagerAdapter(childFragmentManager)
        pagerAdapter?.setCategories(categorys)
        // The adapter is attached before setViewPager, so the tab bar is bound to a pager that
        // already has its pages.
        viewpager.adapter = pagerAdapter

        tbl_toolbar.setViewPager(viewpager)
        tbl_toolbar.setOnTabSelectListener(object : TabListener{
            override fun onTabSelect(i: Int) {
                viewpager.currentItem = i
            }

            override fun onTabReselect(i: Int) {

            }

        })
    }


    // Puts the two fixed categories in front of the ones returned by the server
    private fun addDefaultCategories(categories:ArrayList<SymbolCategory>): ArrayList<SymbolCategory>{
        categories.add(0, SymbolCategory(MarketFragment.secondFixedCategory, 0))
        // Both inserts go to index 0, so the second fixed category is pushed behind the first. For
        // a server list [A, B], the result is [first, second, A, B].
        categories.add(0, SymbolCategory(MarketFragment.firstFixedCategory, 0))
        return categories
    }

    fun fetchCategories(){
        addSubscription(
                ApiClient.INSTANCE.apiService.mainInit
                        .compose(RxSchedulers.applySchedulers())
                        .subscribeWith(ApiSubscriber2<SymbolCategoryResult>(
                                {
                                    // The server's list itself is changed by addDefaultCategories
                                    // and then becomes the adapter's list.
                                    setupPager(addDefaultCategories(it.category as ArrayList<SymbolCategory>)) },
                                {
                                    showToast(activity,it.message)

                                })
                        )
        )
    }




    inner class CategoryPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm){
        /**
         * Keeps one fragment per position, so repeated getItem calls for a position return the
         * same instance. Entries are kept for the adapter's lifetime.
         */
        private val fragmentCache = HashMap<Int,Fragment>()
        private var categories = ArrayList<SymbolCategory>()
        override fun getItem(position: Int): Fragment? {
            if (!fragmentCache.containsKey(position)) {
                val bundle = Bundle()
                bundle.putParcelable("key_market_category", categories[position])
                // MarketFragment gets its category from the "key_market_category" argument.
                val fragment = Fragment.instantiate(activity, MarketFragment::class.java.name, bundle)

                fragmentCache[position] = fragment
            }
            return fragmentCache[position]
        }

        fun setCategories(categorys: ArrayList<SymbolCategory>){
            // An empty list is ignored: the previous categories stay and no change is signalled.
            if(!CollectionUtils.isEmpty(categorys)){
                categories = categorys
                notifyDataSetChanged()
            }
        }

        override fun getCount(): Int {
            // This count sets the number of pages, and the tab bar reads its tabs from the same
            // pager.
            return categories.size
        }

        override fun getPageTitle(position: Int): CharSequence {
            return categories[position].name
        }
    }

}
