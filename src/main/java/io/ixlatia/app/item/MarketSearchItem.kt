/*
 * bindViewHolder copies a SymbolModel into the row on every bind, and the ViewHolder turns
 * checkbox taps into item clicks without keeping the toggle, so portfolied stays the only source
 * of the check mark. filter serves the adapter's text search, and equals and hashCode make two
 * items with the same _id interchangeable.
 */
package io.ixlatia.app.item

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFilterable
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.flexibleadapter.viewholders.FlexibleViewHolder
import io.ixlatia.app.R
import io.ixlatia.app.model.SymbolModel
import io.ixlatia.app.utils.BitmapUtils
import io.ixlatia.app.utils.glide.CircleCropTransformation

/**
 * One symbol in the market search list: icon, abbreviation and name, and a favorite checkbox that
 * shows whether the symbol is in the portfolio. A tap on the checkbox reaches the adapter's item
 * click listener with the checkbox as the view. Kept by the search filter when the keyword is
 * part of the abbreviation or the name (case ignored).
 */
class MarketSearchItem(val symbol: SymbolModel) : AbstractFlexibleItem<MarketSearchItem.ViewHolder>(), IFilterable<String> {

    override fun getLayoutRes(): Int = R.layout.item_market_search

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>): ViewHolder {
        return ViewHolder(view, adapter)
    }

    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>, holder: ViewHolder, position: Int, payloads: MutableList<Any>?) {
        val context = holder.itemView.context
        holder.abbreviateText.text = symbol.abbreviate
        holder.nameText.text = symbol.name
        // Set on every bind, so a recycled row never keeps another symbol's check.
        holder.favoriteCheckbox.isChecked = symbol.portfolied
        val icon = symbol.icon
        // A null or empty icon clears the image, so a recycled row does not show the previous
        // symbol's icon.
        if (icon.isNullOrEmpty()) {
            holder.icon.setImageDrawable(null)
        } else {
            Glide.with(context)
                    .load(BitmapUtils.INSTANCE.getImageUrl(icon))
                    .transform(CircleCropTransformation(context))
                    .into(holder.icon)
        }
    }

    override fun filter(constraint: String): Boolean {
        // With ignoreCase true, "ab" matches the abbreviation "ABC", and an empty constraint
        // matches every symbol.
        return symbol.abbreviate.contains(constraint, true) || symbol.name.contains(constraint, true)
    }

    /** Rows are the same item when they show the same symbol. */
    override fun equals(other: Any?): Boolean = other is MarketSearchItem && other.symbol._id == symbol._id

    /**
     * Hashes the same _id that equals compares, so equal items always hash alike.
     */
    override fun hashCode(): Int = symbol._id.hashCode()

    class ViewHolder(view: View, adapter: FlexibleAdapter<out IFlexible<*>>) : FlexibleViewHolder(view, adapter) {
        val icon: ImageView = view.findViewById(R.id.symbol_icon)
        val abbreviateText: TextView = view.findViewById(R.id.symbol_abbreviate_tv)
        val nameText: TextView = view.findViewById(R.id.symbol_name_tv)
        val favoriteCheckbox: CheckBox = view.findViewById(R.id.favorite_checkbox)

        init {
            // The checkbox shows the portfolio state; it changes only when the server accepts
            // the add or remove and the row is bound again.
            favoriteCheckbox.setOnClickListener {
                // The CheckBox has already flipped itself when this listener runs, so flipping it
                // again restores the bound state before the click is passed on.
                favoriteCheckbox.isChecked = !favoriteCheckbox.isChecked
                onClick(favoriteCheckbox)
            }
        }
    }
}
