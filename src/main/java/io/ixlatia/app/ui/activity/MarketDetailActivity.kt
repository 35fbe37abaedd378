/*
 * Shows the detail screen for one coin, identified by the "id" string extra of the launching
 * intent. initDatas starts loadSymbol, and its success callback stores the coin, returns it to the
 * caller as the activity result, and runs bindSymbol. bindSymbol fills the rating row and the
 * portfolio button, builds one price card with a line chart per market in a header pager, and
 * attaches a three-tab pager of comment, discussion and info fragments. The app bar offset
 * listener is added in initViews and removed in onDestroy; it toggles the toolbar title and the
 * floating menu. addSelf and removeSelf flip the portfolied flag on the shared symbol and redraw
 * the button.
 */
package io.ixlatia.app.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.support.design.widget.AppBarLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.bumptech.glide.Glide
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import io.ixlatia.app.R
import io.ixlatia.app.model.SymbolMarket
import io.ixlatia.app.model.SymbolMarketKline
import io.ixlatia.app.model.SymbolModel
import io.ixlatia.app.net.ApiClient
import io.ixlatia.app.net.ApiSubscriber
import io.ixlatia.app.net.ApiSubscriber2
import io.ixlatia.app.net.RxSchedulers
import io.ixlatia.app.ui.fragment.MarketDetailCommentFragment
import io.ixlatia.app.ui.fragment.MarketDetailDiscussFragment
import io.ixlatia.app.ui.fragment.MarketDetailInfoFragment
import io.ixlatia.app.ui.widget.tablayout.listener.TabListener
import io.ixlatia.app.utils.BitmapUtils
import io.ixlatia.app.utils.CollectionUtils
import io.ixlatia.app.utils.DensityUtils
import io.ixlatia.app.utils.EventBusUtils
import io.ixlatia.app.utils.LoginUtil
import io.ixlatia.app.utils.dismissHud
import io.ixlatia.app.utils.showHud
import io.ixlatia.app.utils.showToast
import io.ixlatia.app.utils.chart.ChartOffsetValue
import io.ixlatia.app.utils.chart.ChartUtils
import io.ixlatia.app.utils.chart.KlineMarkerView
import io.ixlatia.app.utils.chart.StringAxisFormatter
import io.ixlatia.app.utils.common.ViewPagerAdapter
import io.ixlatia.app.utils.glide.CircleCropTransformation
import kotlinx.android.synthetic.main.activity_market_detail.*

class MarketDetailActivity:BaseActivity(),AppBarLayout.OnOffsetChangedListener{

    private var symbolId:String?=null//代币id
    private var symbol:SymbolModel?=null//代币对象
    private var commentFragment:MarketDetailCommentFragment?=null//评论列表
    private var discussFragment:MarketDetailDiscussFragment?=null//圈子列表
    private var infoFragment:MarketDetailInfoFragment?=null//属性信息
    // Zero means not computed yet; onOffsetChanged sets it to 315dp in pixels on its first call
    // and then compares it with the app bar offset.
    private var collapseThreshold:Int=0
    // The previous verticalOffset. Comparing it with the new one tells which way the bar moved.
    private var lastOffset:Int=0 //标记滚动方向


    override fun initPage(state:Bundle?,tag:String){
        setContentView(R.layout.activity_market_detail)
    }

    // verticalOffset is 0 when the bar is expanded and goes negative as it collapses.
    override fun onOffsetChanged(appBarLayout:AppBarLayout?, verticalOffset:Int) {
        //初始化Header的scroll阀值
        if (collapseThreshold==0){
            collapseThreshold=(DensityUtils.Companion).dp2px(315)
        }

        // The title is hidden only at the exact offset that cancels the threshold. At 3x density
        // the threshold is 945px, so only -945 hides it, and any other offset shows it again.
        if (collapseThreshold+verticalOffset==0){
            txt_toolbar_title.visibility= View.GONE
        }else{
            txt_toolbar_title.visibility= View.VISIBLE
        }
        // A positive difference means the offset became more negative, so the bar is collapsing.
        // For example, last -100 and new -150 gives 50, so the menu hides. An equal offset changes
        // nothing.
        if (lastOffset-verticalOffset>0){
            //向上
            if (menu.isShown){ menu!!.hideMenu(false)}
        }else if(lastOffset-verticalOffset<0){
            //向下
            if (!menu.isShown){ menu!!.showMenu(false)}
        }
        // This is stored after both checks so the next callback compares against this call's
        // offset.
        lastOffset=verticalOffset

    }

    //初始化各个view 并绑定相关action
    override fun initViews(){
        // Each click handler reads symbol or symbolId when it fires, not when it is set up.
        txt_toolbar_title.setText(R.string.tilte_market_detail)

        //加入自选 或 从自选中移出
        addself_button.setOnClickListener{
            LoginUtil.getInstance().requireLogin(this, {
                // symbol stays null until loadSymbol succeeds, so taps before that do nothing.
                // Otherwise portfolied picks between removing and adding.
                if (symbol!=null){
                    if (symbol!!.portfolied){
                        removeSelf(symbol!!)
                    }else{
                        addSelf(symbol!!)
                    }
                }
            })
        }

        //评论
        menu_comment.setOnClickListener{
            // The menu is closed before the login check, so it collapses even when the action is
            // held back for login.
            menu.close(true)
            LoginUtil.getInstance().requireLogin(this, {
                val intent= Intent(this,MarketCommentActivity::class.java)
                // Forwards the same "id" extra key that initDatas reads from this activity's own
                // intent.
                intent.putExtra("id", symbolId)
                startActivity(intent)
            })


        }
        //发表
        menu_discuss.setOnClickListener{
            menu.close(true)
            LoginUtil.getInstance().requireLogin(this, {
                val intent= Intent(this,MarketDiscussPubActivity::class.java)
                intent.putExtra("id",symbolId)
                startActivity(intent)
            })



        }

        //滑动监听 一些view的显示或隐藏
        appbar.addOnOffsetChangedListener(this)
    }

    override fun initListeners(){}

    //数据填入各个view
    override fun initDatas() {
        //获取传过来的Symbol ID
        symbolId=intent.getStringExtra("id")
        // The intent must carry an "id" string extra; without it this !! throws before any request
        // starts.
        loadSymbol(symbolId!!,true)
    }

    private fun bindSymbol(){
        if (symbol!=null){
            bindPortfolioButton()

            // A non-null local copy that shadows the field for the rest of the binding.
            val symbol=symbol!!
            Glide.with(this)
                .load(BitmapUtils.INSTANCE.getImageUrl(symbol.icon))
                    .transform(CircleCropTransformation(this))
                    .into(symbol_icon_image)
            // A positive point shows the bar at half the value. For example, point 8.6 gives 4.3
            // stars and the text "8.6分". Zero or negative hides the bar and shows the no-review
            // text.
            if (symbol.point>0){
                symbol_rating_bar.visibility= View.VISIBLE
                symbol_rating_bar.setRating((symbol.point/2).toFloat())//评分
                symbol_rating_text.setText(String.format("%.1f分",symbol.point))//分数
                symbol_rating_text.setTextColor(ContextCompat.getColor(this,R.color.colorFont))
            }else{
                symbol_rating_bar.visibility= View.GONE
                symbol_rating_text.setText("暂无点评")
                symbol_rating_text.setTextColor(ContextCompat.getColor(this,R.color.colorFontRemark))
            }

            //引入头布局
            bindMarketHeads(this,market_vp,symbol.market)
            //viewpager 添加indicator
            pager_indicator.setViewPager(market_vp)

            // The header pager and its indicator are set up just above, before the fragment pager
            // is built.
            symbol_name_text.text="${symbol.name} (${symbol.abbreviate})"

            // The order of addFragment calls sets the page order, and it must match the titles
            // returned by getPageTitle(): comments at 0, discussion at 1, info at 2.
            commentFragment= MarketDetailCommentFragment.newInstance(symbol)
            discussFragment= MarketDetailDiscussFragment.newInstance(symbol)
            infoFragment= MarketDetailInfoFragment.FACTORY.newInstance(symbol)

            val adapter=MarketPagerAdapter(supportFragmentManager)
            adapter.addFragment(commentFragment!!)
            adapter.addFragment(discussFragment!!)
            adapter.addFragment(infoFragment!!)

            //viewpager
            viewpager.setOffscreenPageLimit(2)
            // With three pages and a limit of 2, every page is within two of the current one, so
            // all three fragments stay attached while swiping.
            viewpager.setAdapter(adapter)

            //tablayout
            tbl_toolbar.setOnTabSelectListener(object:TabListener{
                override fun onTabReselect(position:Int) {

                }

                override fun onTabSelect(position:Int) {
                    // A tab tap moves the pager to the same position, which relies on tab order
                    // matching the fragment order.
                    viewpager.setCurrentItem(position)
                }
            })

            //设置tablayout 跟viewpager绑定
            tbl_toolbar.setViewPager(viewpager)
        }
    }


    // symbol must be non-null here. addSelf and removeSelf get the same object as the field, so
    // their flag change shows up here.
    private fun bindPortfolioButton(){
        if (symbol!!.portfolied){
            txt_toolbar_right.text=getString(R.string.reduce_self)
            operate_self_img.setImageResource(R.mipmap.biku_reduce_normal)
        }else{
            txt_toolbar_right.text=getString(R.string.add_self)
            operate_self_img.setImageResource(R.mipmap.biku_add_normal)
        }
    }

    // Holds pre-built fragment instances in insertion order. getItem returns the stored instance
    // rather than creating a new one.
    inner class MarketPagerAdapter: FragmentStatePagerAdapter{

        private val fragments = ArrayList<Fragment>()

        constructor(fm:FragmentManager):super(fm)

        override fun getItem(position:Int):Fragment {
            return fragments[position]
        }

        fun addFragment(fragment:Fragment) {
            fragments.add(fragment)
        }

        override fun getCount():Int {
            return fragments.size
        }

        override fun getPageTitle(position:Int):CharSequence? {
            // Titles depend only on position: 0 and 1 have their own titles, and every other
            // position gets the info title.
            return if(position==0){
                "币友点评"
            }else if (position==1){
                "讨论区"
            }else{
                "基本资料"
            }
        }
    }

    // Builds one header view per market. A null or empty list leaves the header pager without an
    // adapter.
    private fun bindMarketHeads(context: Context, viewpager: ViewPager?, markets: List<SymbolMarket>?){
        if (!CollectionUtils.isEmpty(markets)){
            val heads=ArrayList<View>()
            for(item in markets!!){
                //填充view
                val container= LayoutInflater.from(context).inflate(R.layout.item_market_detail_head_item, null)
                val symbol_rmb_price_text=container.findViewById<TextView>(R.id.symbol_rmb_price_text)
                val symbol_change_view=container.findViewById<View>(R.id.symbol_change_view)
                val symbol_change_text=container.findViewById<TextView>(R.id.symbol_change_text)
                val symbol_category=container.findViewById<TextView>(R.id.symbol_category)
                val symbol_usd_price_text=container.findViewById<TextView>(R.id.symbol_usd_price_text)
                val market_lc=container.findViewById<LineChart>(R.id.market_lc)

                //绑定数据
                symbol_rmb_price_text.text=getString(R.string.rmb_formate,item.rmb_format)
                symbol_usd_price_text.text=getString(R.string.dollor_formate,item.usd_format)

                // Only a strictly positive change is green with a "+" sign. For example, 1.234
                // gives "+1.23%", -0.5 gives "-0.50%", and 0 gives a red "0.00%".
                if (item.change>0){
                    //为正数
                    symbol_change_view.setBackgroundResource(R.drawable.corner_symbol_green)
                    symbol_change_text.text="+"+String.format("%.2f",item.change)+"%"
                }else{
                    //零或负数
                    symbol_change_view.setBackgroundResource(R.drawable.corner_symbol_red)
                    symbol_change_text.text=String.format("%.2f",item.change)+"%"
                }
                //交易市场
                symbol_category.text=item.name

                //k线图
                setupChart(context,market_lc,item.kline)

                // List order follows the market list, so the header page index equals the market
                // index.
                heads.add(container)
            }

            //viewpager填充view
            val adapter= ViewPagerAdapter(heads)
            // The pager must be non-null once the list has items; the !! throws otherwise.
            viewpager!!.setAdapter(adapter)
        }

    }

    /**
     * 初始化图表
     */
    private fun setupChart(context:Context,chart:LineChart?, klines:List<SymbolMarketKline>?){
        //设置
        chart?.setTouchEnabled(true)
        chart?.setDragEnabled(true)
        chart?.setScaleEnabled(false)
        chart?.setPinchZoom(false)

        //MarkerView实现点击图表显示マ标记符
        val mv= KlineMarkerView(context, R.layout.item_marker_view,klines)
        // The marker gets the same kline list, and its chart view is set before it is installed on
        // the chart.
        mv.setChartView(chart) // For bounds control
        chart?.setMarker(mv)

        //x轴
        val xAxis=chart?.xAxis
        xAxis?.setDrawAxisLine(true)
        xAxis?.setDrawGridLines(false)
        xAxis?.setTextSize(10f)
        xAxis?.setAxisMinimum(0f)
        xAxis?.setPosition(XAxis.XAxisPosition.BOTTOM)
        // One label per sixth kline. For example, 30 klines give labels for indices 0, 6, 12, 18
        // and 24, so five labels.
        val xlables=buildXLabels(klines)
        xAxis?.setValueFormatter(StringAxisFormatter(xlables))
        xAxis?.setAvoidFirstLastClipping(false)

        // The forced flag makes the axis draw exactly that many labels, evenly spread over the
        // axis range.
        xAxis?.setLabelCount(xlables.size,true)
        //y轴
        val yAxis=chart?.axisLeft
        // The y bounds come from the kline prices plus padding, rather than from the chart's
        // automatic scaling.
        val range=buildYRange(klines)
        yAxis?.setAxisMinimum(range.minValue)
        yAxis?.setAxisMaximum(range.maxValue)
        yAxis?.setTextSize(10f)
        yAxis?.setDrawAxisLine(false)
        // Everything above tolerates a null chart through safe calls, but from here a missing
        // chart view makes the !! throw.
        chart!!.axisRight.setEnabled(false)
        chart.axisRight.setDrawAxisLine(false)
        chart.description.setEnabled(false)

        //set data
        setupLineData(context, klines,chart)

        //动画
        chart.animateX(1000)
        // Setting the legend form to NONE shows no legend shape for the single unnamed data set.
        chart.legend.setForm(Legend.LegendForm.NONE)

    }

    private fun setupLineData(context: Context, klines:List<SymbolMarketKline>?, chart:LineChart?){
        // Each kline becomes one point at x = index*4 with its rmb price, so 30 klines span x 0 to
        // 116. A null list gives the empty range 0..-1 and no points.
        val values = ArrayList<Entry>()
        (0..(klines?.size ?: 0)-1).forEachIndexed { index, value ->
            values.add(Entry((index*4).toFloat(), klines!![index].rmb))
        }
        // The label is null, so the data set has no name.
        val v = LineDataSet(values, null)
        v.setDrawValues(false)
        v.setDrawCircles(false)
        v.setDrawIcons(false)
        v.setHighlightEnabled(true)
        v.setDrawVerticalHighlightIndicator(true)
        v.setDrawHorizontalHighlightIndicator(false)
        v.setColor(resources.getColor(R.color.colorAccent))
        v.setCircleColor(context.resources.getColor(R.color.colorAccent))//设置点的颜色
        v.setLineWidth(2f)
        v.setCircleRadius(3f)//设置点的大小
        v.setDrawCircleHole(true)
        v.setValueTextSize(9f)
        v.setDrawFilled(true)
        v.setFormLineWidth(1f)
        v.setFormSize(15f)
        // Devices on SDK 18 or higher get the drawable gradient fill, and older ones get a plain
        // color.
        if (ChartUtils.getSdkVersion() >= 18) {
            v.setFillDrawable(ContextCompat.getDrawable(context, R.drawable.market_chart_bg))
        } else {
            // Fill color for below 4.3
            v.setFillColor(context.resources.getColor(R.color.color_a1e5c5))
        }
        val dataSets = ArrayList<ILineDataSet>()
        dataSets.add(v)
        // Wrapping one set in a list gives LineData a single line to draw.
        val data = LineData(dataSets)

        chart?.setData(data)
    }

    /**
     * x轴 显示几个label
     */
    private fun buildXLabels(klines:List<SymbolMarketKline>?):ArrayList<String>{
        // Reads chars 4–5 and 6–7 of each sampled date as MM-DD, so every sampled date must be at
        // least 8 characters or substring throws.
        val labels=ArrayList<String>()
        if (!CollectionUtils.isEmpty(klines)){
            (0..klines!!.size-1).forEachIndexed { index, value ->

                if (index%6==0){
                    val kline=klines!![index]
                    //显示MM-DD
                    labels.add(kline.date.substring(4,6)+"-"+kline.date.substring(6,8))
                }

            }
        }
        return  labels
    }

    /**
     * 求y轴 上下边界值
     */
    private fun buildYRange(klines:List<SymbolMarketKline>?):ChartOffsetValue{
        // This object is both the empty-list result and the one filled with the padded bounds.
        val range=ChartOffsetValue(0f,0f)
        // A coin with no price history yet keeps the 0 to 0 range.
        if (CollectionUtils.isEmpty(klines)) return range
        var maxValue=klines!![0].rmb
        var minValue=klines!![0].rmb
        klines.forEach{
            if (it.rmb>maxValue){
                maxValue=it.rmb
            }

            if (it.rmb<minValue){
                minValue=it.rmb
            }
        }

        // Pads each side by 10% of the spread. For example, min 100 and max 120 give a spread of
        // 20, padding of 2 and an axis of 98 to 122. Identical prices give zero padding, so min
        // equals max.
        val offsetMax=(maxValue-minValue)*0.1f
        val offsetMin=(maxValue-minValue)*0.1f
        range.maxValue=maxValue+offsetMax
        range.minValue=minValue-offsetMin
        return  range
    }


    /**
     * 加入自选
     * @see ApiSubscriber
     * @see ApiClient
     */
    private fun addSelf(symbol:SymbolModel){
        // The progress hud stays up until either callback dismisses it.
        showHud(this)
        val disposable=ApiClient.INSTANCE.apiService.addSymbolToPortfolio(symbol._id)
                .compose(RxSchedulers.applySchedulers())
                .subscribeWith(ApiSubscriber({
                    dismissHud()
                    // The flag is set only after the server call succeeds, so a failed request
                    // leaves the button unchanged.
                    symbol.portfolied=true

                    bindPortfolioButton()
                    // Posts event code 5 after both add and remove, so one code covers any
                    // portfolio change.
                    EventBusUtils.postEventCode(5)
                    showToast(this, "已添加${symbol.name}到自选")
                }, {
                    dismissHud()
                    showToast(this, it.message)
                }))
        // The disposable is handed to addSubscription together with the other requests of this
        // screen.
        addSubscription(disposable)
    }


    /**
     * 从自选中移出
     */
    private fun removeSelf(symbol:SymbolModel){
        // Mirrors addSelf: the same hud handling, flag update after success, button redraw and
        // event code 5.
        showHud(this)
        val disposable=ApiClient.INSTANCE.apiService.removeSymbolFromPortfolio(symbol._id)
                .compose(RxSchedulers.applySchedulers())
                .subscribeWith(ApiSubscriber({
                    dismissHud()
                    symbol.portfolied=false

                    bindPortfolioButton()
                    EventBusUtils.postEventCode(5)

                    showToast(this, "已将${symbol.name}移出自选")
                }, {
                    dismissHud()
                    showToast(this, it.message)
                }))

        addSubscription(disposable)
    }

    // showProgress only controls whether the hud appears. Both callbacks dismiss it either way.
    private fun loadSymbol(id:String,showProgress:Boolean){
        if (showProgress){
            showHud(this)
        }
        val disposable=ApiClient.INSTANCE.apiService.getSymbolById(id)
                .compose(RxSchedulers.applySchedulers())
                .subscribeWith(ApiSubscriber2({symbol->
                    dismissHud()
                    // The field is replaced before the null check, so a null response also clears
                    // any earlier symbol.
                    this.symbol=symbol
                    if(this.symbol!=null){
                        val intent= Intent()
                        // The result is set only for a non-null coin. The caller then gets the
                        // loaded coin under "key_market", cast to Parcelable.
                        intent.putExtra("key_market",symbol as Parcelable)
                        setResult(Activity.RESULT_OK,intent)

                        // Binding runs once per successful load and creates a new set of fragments
                        // and a new adapter each time.
                        bindSymbol()

                    }

                }, {
                    dismissHud()
                    showToast(this,it.message)
                }))

        addSubscription(disposable)
    }

    override fun onDestroy(){
        // The listener is removed before super.onDestroy, so no offset callbacks reach the views
        // after teardown.
        appbar.removeOnOffsetChangedListener(this)
        super.onDestroy()
    }

}
