/*
 * Shows market symbols in a list header as a two-page ViewPager with a dot indicator, three
 * symbols per page. FlexibleAdapter creates the holder through createViewHolder and newHolder,
 * which calls setupIndicator once to build a SymbolPagerAdapter around this item's own symbols
 * list. Because the item and its pager adapter share that list, setSymbols changes the list in
 * place and then asks the pager to redraw. If no holder exists yet, the refresh is skipped, but
 * the data is already in place when the adapter is built. Tapping a symbol card opens
 * MarketDetailActivity for that symbol.
 */
package io.ixlatia.app.express

import android.content.Context
import android.content.Intent
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.shizhefei.view.indicator.Indicator
import com.shizhefei.view.indicator.IndicatorViewPager
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractHeaderItem
import eu.davidea.flexibleadapter.viewholders.FlexibleViewHolder
import io.ixlatia.app.R
import io.ixlatia.app.model.SymbolModel
import io.ixlatia.app.ui.activity.MarketDetailActivity

class ExpressHeaderItem : AbstractHeaderItem<RecyclerView.ViewHolder>() {
    /**
     * The pager adapter holds this same list object, so data reaches the pager only through
     * in-place changes here.
     */
    private val symbols = ArrayList<SymbolModel>()
    /**
     * Stays null until the first holder is created, and each later holder replaces it.
     */
    private var pagerAdapter: SymbolPagerAdapter? = null

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>): RecyclerView.ViewHolder {
        return newHolder(view, adapter)
    }

    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>, holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>?) {
        bind(adapter, holder as ExpressHeaderViewHolder, position, payloads)
    }

    /**
     * Position and payloads are ignored, so an item-change notification from the list adapter does
     * not refresh the pager; new data has to go through setSymbols.
     */
    fun bind(adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>, holder: ExpressHeaderViewHolder, position: Int, payloads: MutableList<Any>?) {
        // The pager is wired up once, when the holder is created.
    }

    private fun setupIndicator(holder: ExpressHeaderViewHolder) {
        val pageIndicatorView = holder.getIndicator()
        val indicatorViewPager = IndicatorViewPager(pageIndicatorView, holder.getPager())
        // The adapter takes the holder view's context, which openSymbol later uses to start the
        // detail screen.
        pagerAdapter = SymbolPagerAdapter(holder.contentView.context, symbols)
        indicatorViewPager.setAdapter(pagerAdapter)
    }

    /**
     * An empty or short list is accepted, but getViewForPage fills cards only once six or more
     * symbols are present.
     */
    fun setSymbols(symbols: List<SymbolModel>) {
        this.symbols.clear()
        this.symbols.addAll(symbols)
        pagerAdapter?.notifyDataSetChanged()
    }

    fun newHolder(view: View, adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>): ExpressHeaderViewHolder {
        // apply runs setupIndicator before the holder is returned, so pagerAdapter exists by the
        // time bind is first called.
        return ExpressHeaderViewHolder(view, adapter).apply { setupIndicator(this) }
    }

    /**
     * Equality is by identity, so two header instances holding the same symbols still count as
     * different items.
     */
    override fun equals(other: Any?): Boolean {
        return when (other) {
            is ExpressHeaderItem -> other === this
            else -> false
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.view_express_header
    }

    class ExpressHeaderViewHolder(view: View, adapter: FlexibleAdapter<out IFlexible<*>>?) : FlexibleViewHolder(view, adapter) {
        private val pager: ViewPager?
        private val indicator: Indicator

        /**
         * The pager lookup may yield null, but the indicator cast is non-null, so the layout must
         * contain pager_indicator or construction throws.
         */
        init {
            pager = view.findViewById(R.id.view_pager) as ViewPager?
            indicator = view.findViewById(R.id.pager_indicator) as Indicator
        }

        fun getPager(): ViewPager? {
            return pager
        }

        fun getIndicator(): Indicator {
            return indicator
        }
    }

    class SymbolPagerAdapter(private val context: Context, val symbols: ArrayList<SymbolModel>) : IndicatorViewPager.IndicatorViewPagerAdapter() {

        override fun getCount(): Int {
            // The page count is fixed at two, whatever the list size; at three symbols per page
            // this covers indices 0 to 5.
            return 2
        }

        override fun getItemPosition(`object`: Any?): Int {
            // Returning POSITION_NONE makes ViewPager rebuild every page on notifyDataSetChanged,
            // so new symbols appear after setSymbols.
            return PagerAdapter.POSITION_NONE
        }

        override fun getViewForTab(position: Int, convertView: View?, container: ViewGroup?): View {
            return convertView ?: LayoutInflater.from(context).inflate(R.layout.view_express_header_dot, null)
        }

        override fun getViewForPage(position: Int, convertView: View?, container: ViewGroup?): View {
            val green = R.drawable.corner_symbol_green
            val red = R.drawable.corner_symbol_red

            val view = convertView
                ?: LayoutInflater.from(context).inflate(R.layout.view_express_header_page, null)
            // This guard keeps page 1 from reading indices 3, 4 and 5 when the list is too short;
            // below six symbols a page keeps whatever its view last showed.
            if (symbols.size >= 6) {
                // Each page shows three consecutive symbols.
                val pos = position * 3
                view.findViewById<View>(R.id.symbol1_view)?.apply {
                    // A change of zero counts as a rise and gets the green background; only
                    // negative values get red.
                    setBackgroundResource(if (symbols[pos].change >= 0) green else red)
                    setOnClickListener { openSymbol(symbols[pos]._id) }
                }
                view.findViewById<TextView>(R.id.symbol_name1_text)?.text = "${symbols[pos].name}(${symbols[pos].abbreviate})"
                view.findViewById<TextView>(R.id.symbol_price1_text)?.text = "\uffe5${symbols[pos].rmb_format}"
                // For example, a change of 2.5 gives "↑ +2.5%", while -1.2 gives "↓-1.2%", because
                // the negative number carries its own minus sign.
                view.findViewById<TextView>(R.id.symbol_change1_text)?.text = "${
                if (symbols[pos].change >= 0) {
                    "↑ +${symbols[pos].change}"
                } else {
                    "↓${symbols[pos].change}"
                }
                }%"

                view.findViewById<View>(R.id.symbol2_view)?.apply {
                    setBackgroundResource(if (symbols[pos + 1].change >= 0) green else red)
                    setOnClickListener { openSymbol(symbols[pos + 1]._id) }
                }
                view.findViewById<TextView>(R.id.symbol_name2_text)?.text = "${symbols[pos + 1].name}(${symbols[pos + 1].abbreviate})"
                view.findViewById<TextView>(R.id.symbol_price2_text)?.text = "\uffe5${symbols[pos + 1].rmb_format}"
                view.findViewById<TextView>(R.id.symbol_change2_text)?.text = "${
                if (symbols[pos + 1].change >= 0) {
                    "↑ +${symbols[pos + 1].change}"
                } else {
                    "↓${symbols[pos + 1].change}"
                }
                }%"

                view.findViewById<View>(R.id.symbol3_view)?.apply {
                    setBackgroundResource(if (symbols[pos + 2].change >= 0) green else red)
                    setOnClickListener { openSymbol(symbols[pos + 2]._id) }
                }
                view.findViewById<TextView>(R.id.symbol_name3_text)?.text = "${symbols[pos + 2].name}(${symbols[pos + 2].abbreviate})"
                view.findViewById<TextView>(R.id.symbol_price3_text)?.text = "\uffe5${symbols[pos + 2].rmb_format}"
                view.findViewById<TextView>(R.id.symbol_change3_text)?.text = "${
                if (symbols[pos + 2].change >= 0) {
                    "↑ +${symbols[pos + 2].change}"
                } else {
                    "↓${symbols[pos + 2].change}"
                }
                }%"
            }
            return view
        }

        /**
         * The _id is passed under the "id" extra, started from the context captured when the
         * adapter was built.
         */
        private fun openSymbol(id: String) {
            val intent = Intent(context, MarketDetailActivity::class.java)
            intent.putExtra("id", id)
            context.startActivity(intent)
        }
    }
}
