/*
 * symbols is the one list behind PortfolioAdapter: initDatas fills it from the server, and remove
 * and moveUp change it only inside their success callbacks, so the screen shows nothing the server
 * has not accepted. initListeners sets RESULT_CANCELED first, and every accepted change raises it
 * to RESULT_FIRST_USER, which then holds for the rest of the visit. A failure only dismisses the
 * hud and shows the error message.
 */
package io.ixlatia.app.ui.activity

import android.app.Activity
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import io.ixlatia.app.R
import io.ixlatia.app.model.SymbolModel
import io.ixlatia.app.net.ApiClient
import io.ixlatia.app.net.ApiSubscriber
import io.ixlatia.app.net.ApiSubscriber2
import io.ixlatia.app.net.RxSchedulers
import io.ixlatia.app.utils.dismissHud
import io.ixlatia.app.utils.showHud
import io.ixlatia.app.utils.showToast

/**
 * Manages the portfolio: lists it, removes a symbol (/quotation/remove) and moves a symbol one
 * place up (/quotation/sort with the ids in their new order). Opened for result by the 行情 title
 * bar; the result is RESULT_FIRST_USER (1) once the server accepted a change, else canceled.
 */
class MarketManageActivity : BaseActivity() {

    private val symbols = ArrayList<SymbolModel>()
    private val adapter = PortfolioAdapter()

    override fun initPage(bundle: Bundle?, className: String) {
        setContentView(R.layout.activity_market_manage)
    }

    override fun initViews() {
        val recyclerView = findView(R.id.recycler_view) as RecyclerView
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
    }

    override fun initListeners() {
        setResult(Activity.RESULT_CANCELED)
    }

    override fun initDatas() {
        addSubscription(ApiClient.INSTANCE.apiService.portfolioList
                .compose(RxSchedulers.applySchedulers())
                .subscribeWith(ApiSubscriber2<List<SymbolModel>>({
                    // Replaces rather than appends, so a repeated load does not duplicate rows.
                    symbols.clear()
                    symbols.addAll(it)
                    adapter.notifyDataSetChanged()
                }, {
                    showToast(this, it.message)
                })))
    }

    private fun remove(symbol: SymbolModel) {
        showHud(this)
        addSubscription(ApiClient.INSTANCE.apiService.removeSymbolFromPortfolio(symbol._id)
                .compose(RxSchedulers.applySchedulers())
                .subscribeWith(ApiSubscriber({
                    dismissHud()
                    // Removes the first entry equal to the bound model under data class equality.
                    symbols.remove(symbol)
                    adapter.notifyDataSetChanged()
                    setResult(Activity.RESULT_FIRST_USER)
                }, {
                    dismissHud()
                    showToast(this, it.message)
                })))
    }

    private fun moveUp(symbol: SymbolModel) {
        val index = symbols.indexOf(symbol)
        // Index 0 is already on top and -1 means the symbol is no longer in the list; both do
        // nothing. The up button is also disabled on the first row.
        if (index <= 0) return
        // The new order is built on a copy: [A, B, C] with C moved up gives [A, C, B], sent as the
        // ids joined by commas, and symbols takes that order only once the server accepts it.
        val sorted = ArrayList(symbols)
        sorted.removeAt(index)
        sorted.add(index - 1, symbol)
        showHud(this)
        addSubscription(ApiClient.INSTANCE.apiService.sortPortfolio(sorted.joinToString(",") { it._id })
                .compose(RxSchedulers.applySchedulers())
                .subscribeWith(ApiSubscriber({
                    dismissHud()
                    symbols.clear()
                    symbols.addAll(sorted)
                    adapter.notifyDataSetChanged()
                    setResult(Activity.RESULT_FIRST_USER)
                }, {
                    dismissHud()
                    showToast(this, it.message)
                })))
    }

    class PortfolioHolder(view: View) : RecyclerView.ViewHolder(view) {
        val abbreviateText: TextView = view.findViewById(R.id.symbol_abbreviate_tv)
        val nameText: TextView = view.findViewById(R.id.symbol_name_tv)
        val upButton: TextView = view.findViewById(R.id.move_up_tv)
        val removeButton: TextView = view.findViewById(R.id.remove_tv)
    }

    /**
     * An inner class, so it reads the activity's own symbols list and calls its remove and moveUp.
     */
    inner class PortfolioAdapter : RecyclerView.Adapter<PortfolioHolder>() {

        override fun getItemCount(): Int = symbols.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PortfolioHolder {
            return PortfolioHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_market_manage, parent, false))
        }

        override fun onBindViewHolder(holder: PortfolioHolder, position: Int) {
            val symbol = symbols[position]
            holder.abbreviateText.text = symbol.abbreviate
            holder.nameText.text = symbol.name
            // Listeners are set again on every bind and capture this row's model, so after
            // notifyDataSetChanged a recycled row acts on the symbol it now shows.
            holder.upButton.isEnabled = position > 0
            holder.upButton.setOnClickListener { moveUp(symbol) }
            holder.removeButton.setOnClickListener { remove(symbol) }
        }
    }
}
