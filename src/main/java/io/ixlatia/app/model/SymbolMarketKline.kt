/*
 * One kline point with date, prices, amount and vol; Parcelize generates its Parcel code.
 */
package io.ixlatia.app.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class SymbolMarketKline(
        var date: String,
        var usd: Float,
        var rmb: Float,
        var amount: Double,
        var vol: Double
) : Parcelable
