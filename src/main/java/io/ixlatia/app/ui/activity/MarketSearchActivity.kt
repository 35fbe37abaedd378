/*
 * Shows a searchable list of all symbols, lets the user add or remove each symbol from the
 * portfolio, and opens a symbol's detail screen. initListeners wires the adapter and text watcher,
 * then starts two independent requests: one looks for a search-category ad to show as a scrollable
 * header, the other fills the shared items list. Each text edit refilters that same list through
 * the adapter. A successful add or remove flips the symbol's flag, redraws its row and changes the
 * activity result, so the caller can tell whether the portfolio was touched.
 */
package io.ixlatia.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import eu.davidea.flexibleadapter.FlexibleAdapter
import io.ixlatia.app.R
import io.ixlatia.app.express.MarketSearchHeader
import io.ixlatia.app.item.MarketSearchItem
import io.ixlatia.app.model.AdModel
import io.ixlatia.app.model.SymbolCategoryResult
import io.ixlatia.app.model.SymbolModel
import io.ixlatia.app.net.ApiClient
import io.ixlatia.app.net.ApiSubscriber
import io.ixlatia.app.net.ApiSubscriber2
import io.ixlatia.app.net.RxSchedulers
import io.ixlatia.app.utils.CollectionUtils
import io.ixlatia.app.utils.FlexAdapter
import io.ixlatia.app.utils.dismissHud
import io.ixlatia.app.utils.showHud
import io.ixlatia.app.utils.showToast
import kotlinx.android.synthetic.main.activity_market_search.*

class MarketSearchActivity : BaseActivity(),TextWatcher, FlexibleAdapter.OnItemClickListener {

    // Holds the header built from the last matching search ad; it stays null when no such ad
    // arrives.
    var adItem: MarketSearchHeader? = null

    override fun initPage(bundle: Bundle?, tag: String) {
        setContentView(R.layout.activity_market_search)
    }

    // Master list of every loaded symbol; filterSymbols always filters from this full list, not
    // from what is currently shown.
    private val items: ArrayList<MarketSearchItem> = ArrayList()
    // Built when the activity object is created, so it already wraps items before any view or
    // request exists.
    private val adapter: FlexAdapter = FlexAdapter(items,this)

    override fun initViews() {
        cancel_tv.setOnClickListener {
            finish()
        }
    }

    override fun initListeners() {
        // Default result; only a successful add or remove replaces it with RESULT_FIRST_USER.
        setResult(Activity.RESULT_CANCELED)

        recycler_view.adapter = adapter
        recycler_view.layoutManager = LinearLayoutManager(this)
        recycler_view.setHasFixedSize(true)

        market_search_input.addTextChangedListener(this)

        loadAd()
        loadSymbols()
    }

    private fun loadAd() {
        addSubscription(ApiClient.INSTANCE.apiService
                .mainInit
                .compose(RxSchedulers.applySchedulers())
                .subscribeWith(ApiSubscriber2<SymbolCategoryResult>({
                    val adResults = it.ad
                    if(!CollectionUtils.isEmpty(adResults)){
                        // Every matching ad first clears existing headers, so with two search ads
                        // only the second remains shown.
                        for(ad in adResults){
                            if(ad.category == AdModel.AD_CATEGORY_SEARCH){
                                adapter.removeAllScrollableHeaders()
                                adItem = MarketSearchHeader(ad)
                                adapter.addScrollableHeader(adItem!!)
                            }
                        }
                    }
                },{
                    showToast(this,it.message)
                })))
    }

    fun loadSymbols() {
        // Cleared before the request so repeated calls don't duplicate rows; the list stays empty
        // until the response arrives.
        items.clear()
        addSubscription(ApiClient.INSTANCE.apiService
                .allSymbolList
                .compose(RxSchedulers.applySchedulers())
                .subscribeWith(ApiSubscriber2<MutableList<SymbolModel>>({
                    for (model in it) {
                        items.add(MarketSearchItem(model))
                    }
                    // Pushes the full list to the adapter.
                    adapter.updateDataSet(items)
                },{
                    showToast(this,it.message)
                })))
    }

    fun addFavorite(item: MarketSearchItem) {
        // 发送 http 请求
        showHud(this)
        addSubscription(ApiClient.INSTANCE.apiService
                .addSymbolToPortfolio(item.symbol._id)
                .compose(RxSchedulers.applySchedulers())
                .subscribeWith(ApiSubscriber({
                    dismissHud()

                    // The flag changes only after the server accepts the request, so a failed call
                    // leaves the checkbox state as it was.
                    item.symbol?.portfolied = true
                    adapter.updateItem(item)
                    // Tells the caller that the portfolio changed, even if a later action undoes
                    // it.
                    setResult(Activity.RESULT_FIRST_USER)

                    showToast(this, "已添加${item.symbol.name}")
                }, {
                    dismissHud()
                    showToast(this,it.message)
                })))
    }

    fun removeFavorite(item: MarketSearchItem) {
        // 发送 http 请求
        showHud(this)
        addSubscription(ApiClient.INSTANCE.apiService
                .removeSymbolFromPortfolio(item.symbol._id)
                .compose(RxSchedulers.applySchedulers())
                .subscribeWith(ApiSubscriber({
                    dismissHud()

                    item.symbol?.portfolied = false
                    adapter.updateItem(item)
                    setResult(Activity.RESULT_FIRST_USER)

                    showToast(this, "已删除${item.symbol.name}")
                }, {
                    dismissHud()
                    showToast(this,it.message)
                })))
    }

    fun filterSymbols(keyword: String) {
        // An empty keyword removes the filter, so every symbol in items is shown again.
        if (keyword.isEmpty()) {
            adapter.setFilter(null)
        } else if (adapter.hasNewFilter(keyword)) {
            adapter.setFilter(keyword)
        }
        adapter.filterItems(items)
    }

    override fun onItemClick(view: View, position: Int): Boolean {
        // Taps on the checkbox toggle portfolio membership based on the current flag; any other
        // tap opens the detail screen.
        if(view.id == R.id.favorite_checkbox){
            val item = adapter.getItem(position)
            if (item is MarketSearchItem) {
                if (item.symbol.portfolied) {
                    removeFavorite(item)
                } else {
                    // 发送 http 请求
                    addFavorite(item)
                }
            }
        }else{
            val item = adapter.getItem(position)
            if (item is MarketSearchItem) {
                var s = item.symbol._id
                val intent = Intent(this, MarketDetailActivity::class.java)
                // The detail screen receives the symbol id under the "id" key.
                intent.putExtra("id", s)
                startActivity(intent)
            }
        }
        // Every click is reported as handled, whichever branch ran.
        return true
    }

    // Runs after each edit, so filtering follows every keystroke; the other two watcher callbacks
    // do nothing.
    override fun afterTextChanged(s: Editable?) {
        filterSymbols(s.toString())
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }
}
