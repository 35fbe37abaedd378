/*
 * initViews attaches the list adapter and registers with RedDotManager for symbol updates, and
 * onDestroyView removes that registration, so updates arrive only while the view exists. initData
 * and event 5 both run loadSymbols, which replaces the whole list from one request.
 * onSymbolsUpdated swaps in fresh entries by id and redraws only the rows that changed. The
 * symbols list is the single store that the inner SymbolAdapter reads for its item count and for
 * binding rows.
 */
package io.ixlatia.app.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import io.ixlatia.app.R
import io.ixlatia.app.databinding.ItemMarketBinding
import io.ixlatia.app.model.SymbolCategory
import io.ixlatia.app.model.SymbolModel
import io.ixlatia.app.net.ApiClient
import io.ixlatia.app.net.ApiSubscriber2
import io.ixlatia.app.net.RxSchedulers
import io.ixlatia.app.ui.activity.MarketDetailActivity
import io.ixlatia.app.utils.BitmapUtils
import io.ixlatia.app.utils.RedDotManager
import io.ixlatia.app.utils.glide.CircleCropTransformation
import io.ixlatia.app.utils.showToast

/**
 * One page of symbols for the SymbolCategory passed under "key_market_category": the portfolio
 * for [firstFixedCategory], every symbol for [secondFixedCategory], else the symbols of that
 * category. A row tap opens the symbol's detail; event 5 (portfolio changed) reloads the page.
 * While its view exists it takes MainActivity's polled prices for the symbols it lists.
 */
class MarketFragment : BaseFragment(), RedDotManager.SymbolListener {

    companion object {
        /** Tab names of the two fixed tabs MarketParentFragment puts before the server's categories. */
        const val firstFixedCategory = "自选"
        const val secondFixedCategory = "全部"
        private const val PAGE_SIZE = 100
    }

    /**
     * The backing list for the adapter. loadSymbols replaces it whole, and onSymbolsUpdated
     * replaces it entry by entry.
     */
    private val symbols = ArrayList<SymbolModel>()
    /**
     * This is an inner class, so it reads symbols and calls openDetail on this fragment.
     */
    private val adapter = SymbolAdapter()

    override fun getLayoutId(): Int = R.layout.fragment_market

    override fun initViews() {
        val recyclerView = findView(R.id.recycler_view) as RecyclerView
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = adapter
        // Paired with removeSymbolListener in onDestroyView.
        RedDotManager.getInstance().addSymbolListener(this)
    }

    override fun onDestroyView() {
        RedDotManager.getInstance().removeSymbolListener(this)
        super.onDestroyView()
    }

    /**
     * Replaces each listed symbol whose _id is a key in the update, then redraws that row. Listed
     * symbols that are missing from the map stay as they are, and map entries that are not in the
     * list are ignored. With rows A, B and C and a map holding only C, only position 2 is redrawn.
     */
    override fun onSymbolsUpdated(symbols: HashMap<String, SymbolModel>) {
        this.symbols.forEachIndexed { i, symbol ->
            symbols[symbol._id]?.let {
                this.symbols[i] = it
                adapter.notifyItemChanged(i)
            }
        }
    }

    override fun initData() {
        loadSymbols()
    }

    override fun handleEvent(what: Int, bundle: Bundle?) {
        // Any other event code is ignored. A reload replaces the whole list rather than patching
        // it.
        if (what == 5) {
            loadSymbols()
        }
    }

    private fun loadSymbols() {
        // The category is read on every load. Missing arguments give a null category, which falls
        // through to the all-symbols call with an empty name.
        val category = arguments?.getParcelable<SymbolCategory>("key_market_category")
        val api = ApiClient.INSTANCE.apiService
        // Only the 自选 tab uses the portfolio call. Every other name, 全部 included, is sent as the
        // category to getAllSymbols. Both calls ask for page 1 with PAGE_SIZE 100, and only that
        // one page is ever requested.
        val request = if (category?.name == firstFixedCategory) api.getPortfolio(null, null, 1, PAGE_SIZE)
                      else api.getAllSymbols(category?.name ?: "", null, null, 1, PAGE_SIZE)
        addSubscription(request
                .compose(RxSchedulers.applySchedulers())
                .subscribeWith(ApiSubscriber2<List<SymbolModel>>({
                    // Clearing and then adding replaces the list, and notifyDataSetChanged then
                    // redraws every row.
                    symbols.clear()
                    symbols.addAll(it)
                    adapter.notifyDataSetChanged()
                }, {
                    // On failure the earlier list stays on screen and only a toast is shown.
                    showToast(activity, it.message)
                })))
    }

    private fun openDetail(symbol: SymbolModel) {
        val intent = Intent(activity, MarketDetailActivity::class.java)
        // The detail screen receives only the symbol id, under the key id.
        intent.putExtra("id", symbol._id)
        startActivity(intent)
    }

    class SymbolHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The binding is made once per holder and reused on every bind.
         */
        val binding: ItemMarketBinding = ItemMarketBinding.bind(view)
    }

    inner class SymbolAdapter : RecyclerView.Adapter<SymbolHolder>() {

        override fun getItemCount(): Int = symbols.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SymbolHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_market, parent, false)
            return SymbolHolder(view)
        }

        override fun onBindViewHolder(holder: SymbolHolder, position: Int) {
            val symbol = symbols[position]
            val context = holder.itemView.context
            val binding = holder.binding
            binding.setSymbol(symbol)
            // A missing price shows -, and the RMB price is wrapped in the rmb_formate string.
            binding.rmbText.text = context.getString(R.string.rmb_formate, symbol.rmb_format ?: "-")
            binding.usdValueText.text = symbol.usd_format ?: "-"
            // Only a change above zero gets the green corner; zero and below get red.
            binding.symbolChangeView.setBackgroundResource(
                    if (symbol.change > 0) R.drawable.corner_symbol_green else R.drawable.corner_symbol_red)
            val icon = symbol.icon
            if (icon.isNullOrEmpty()) {
                // The icon is cleared so a recycled row does not keep the previous symbol's icon.
                binding.icon.setImageDrawable(null)
            } else {
                Glide.with(context)
                        .load(BitmapUtils.INSTANCE.getImageUrl(icon))
                        .transform(CircleCropTransformation(context))
                        .into(binding.icon)
            }
            // The listener captures the symbol bound now. After onSymbolsUpdated swaps an entry,
            // the row is rebound, so the click sends the new object.
            holder.itemView.setOnClickListener { openDetail(symbol) }
        }
    }
}
