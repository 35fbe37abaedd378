/*
 * Holds a symbol's price in USD and RMB with its change and kline points; Parcelize generates its
 * Parcel code.
 */
package io.ixlatia.app.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class SymbolMarket(
        var name: String,
        var usd: Double,
        var rmb: Double,
        var usd_format: String,
        var rmb_format: String,
        var change: Double,
        var kline: List<SymbolMarketKline>) : Parcelable
