package io.ixlatia.app.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * One coin (a quotation). The list endpoints fill the price fields; the detail endpoint adds
 * market, commentList and the information fields.
 */
@Parcelize
data class SymbolModel(
        var _id: String,
        var name: String,
        var abbreviate: String,
        var icon: String?,
        var usd_format: String?,
        var rmb_format: String?,
        // Percent change, e.g. 1.5 for +1.5%
        var change: Float,
        // Average review score out of 10; 0 means no reviews yet
        var point: Float,
        // True when the symbol is in the user's portfolio
        var portfolied: Boolean,
        // Prices on each exchange, with their k-lines
        var market: List<SymbolMarket>?,
        // One page of review comments
        var commentList: List<SymbolCommentModel>,
        // Description and preformatted figures for the info tab (the *_format strings are shown as is)
        var information: String?,
        var value_format: String?,
        var valueCurrency_format: String?,
        var currency_format: String?,
        var circulation_format: String?,
        var website: String?,
        var twitter: String?,
        var facebook: String?
) : Parcelable
