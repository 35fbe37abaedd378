/*
 * Builds a list header for one calendar day showing its date, weekday and, for the last few days,
 * a relative-day label. All text is computed once in the constructor from the given Date and the
 * current clock. FlexibleAdapter's createViewHolder and bindViewHolder forward to newViewHolder
 * and bind, and the holder caches the three TextViews.
 */
package io.ixlatia.app.express

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractHeaderItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.flexibleadapter.viewholders.FlexibleViewHolder

import io.ixlatia.app.R
import io.ixlatia.app.util.TimeFormatter

import java.util.Calendar
import java.util.Date

class DateTitleItem(private val date: Date) : AbstractHeaderItem<RecyclerView.ViewHolder>() {

    // 日期key
    val dateKey: String

    private var weekLabel = ""
    private var dateText = ""
    private var relativeDay = ""
    private val weekNames = "天一二三四五六"

    init {
        // 创建一个标题
        val cal = Calendar.getInstance()
        cal.time = date
        // The key is eight digits of year, month and day, so every time on one calendar day yields
        // the same key.
        dateKey = TimeFormatter.format(date, "yyyyMMdd")
        dateText = TimeFormatter.format(date, "M月d日")
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 picks the first
        // character for Sunday and the seventh for Saturday.
        weekLabel = "星期" + weekNames.substring(
                cal.get(Calendar.DAY_OF_WEEK) - 1,
                cal.get(Calendar.DAY_OF_WEEK))
        val todayCal = Calendar.getInstance()
        val todayEnd = Calendar.getInstance()
        // Calling clear() and then set() leaves the start of today, and each add steps back one
        // more midnight.
        todayEnd.clear()
        todayEnd.set(todayCal.get(Calendar.YEAR),
                todayCal.get(Calendar.MONTH),
                todayCal.get(Calendar.DAY_OF_MONTH))
        val todayStart = todayEnd.time
        todayEnd.add(Calendar.DAY_OF_MONTH, -1)
        val yesterdayStart = todayEnd.time
        todayEnd.add(Calendar.DAY_OF_MONTH, -1)
        val twoDaysStart = todayEnd.time

        relativeDay = ""
        // The after() check is strict, so a date exactly at today's midnight counts as yesterday
        // and future dates count as today. Example: for a date at 15:00 yesterday, the first test
        // fails and the second passes. Older dates keep an empty label.
        if (date.after(todayStart)) {
            relativeDay = "今天"
        } else if (date.after(yesterdayStart)) {
            relativeDay = "昨天"
        } else if (date.after(twoDaysStart)) {
            relativeDay = "前天"
        }
    }

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>): RecyclerView.ViewHolder {
        return newViewHolder(view, adapter)
    }

    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>, holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>?) {
        bind(adapter, holder as TitleViewHolder, position, payloads)
    }

    /**
     * Equality compares only the wrapped Date instant.
     */
    override fun equals(other: Any?): Boolean {
        return other is DateTitleItem && other.date == this.date
    }

    override fun getLayoutRes(): Int {
        return R.layout.item_express_title
    }

    public fun bind(adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>, holder: TitleViewHolder, position: Int, payloads: MutableList<Any>?) {
        holder.dayView.setText(relativeDay)
        // The relative-day view is hidden, not left blank, once the date is over two days old.
        holder.dayView.visibility = if (relativeDay == "") View.GONE else View.VISIBLE
        holder.dateView.setText(dateText)
        holder.weekView.text = weekLabel
    }

    public fun newViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>): TitleViewHolder {
        return TitleViewHolder(view, adapter)
    }

    class TitleViewHolder(view: View, adapter: FlexibleAdapter<out IFlexible<*>>) : FlexibleViewHolder(view, adapter, true) {
        val dayView: TextView
        val dateView: TextView
        val weekView: TextView

        init {
            dayView = view.findViewById<View>(R.id.title_day) as TextView
            dateView = view.findViewById<View>(R.id.title_date) as TextView
            weekView = view.findViewById<View>(R.id.title_week) as TextView
        }
    }

}
