/*
 * A single FlexibleAdapter item that shows one ad-backed symbol at the top of a market search
 * list. bindViewHolder fills the row from the AdModel's quotation: an icon loaded by Glide with a
 * circle crop, the name, the abbreviation, a description, and an add button whose label and
 * enabled state follow the quotation's portfolied flag. Tapping the button calls addToPortfolio,
 * which shows the HUD and subscribes to the API call with AddSelfSuccessAction and
 * AddSelfErrorAction. Tapping the row passes the AdModel to AdNavigator. The success action
 * changes the shared SymbolModel, so a later rebind shows the added state.
 */
package io.ixlatia.app.express;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

import io.ixlatia.app.R;
import io.ixlatia.app.model.AdModel;
import io.ixlatia.app.model.SymbolModel;
import io.ixlatia.app.net.ApiClient;
import io.ixlatia.app.net.ApiSubscriber;
import io.ixlatia.app.net.RxSchedulers;
import io.ixlatia.app.utils.BitmapUtils;
import io.ixlatia.app.utils.ProgressHudKt;
import io.ixlatia.app.utils.common.AdNavigator;
import io.ixlatia.app.utils.glide.CircleCropTransformation;

import java.util.List;

public final class MarketSearchHeader extends eu.davidea.flexibleadapter.items.AbstractFlexibleItem<MarketSearchHeader.ViewHolder> {
    private AdModel adModel;

    @Override
    public int getLayoutRes() {
        return R.layout.item_market_search_header_top;
    }

    /**
     * Equality is identity. Two header items are equal only when they are the same object, and any
     * other type gives false.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof MarketSearchHeader) {
            return (o == this);
        }
        return false;
    }

    public final AdModel getAdModel() {
        return this.adModel;
    }

    public MarketSearchHeader(AdModel adModel) {
        super();
        this.adModel = adModel;
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>> adapter, final ViewHolder holder, int position, List<Object> list) {
        // With a null AdModel nothing is written, so a recycled holder keeps the text and
        // listeners from its last bind.
        if (this.adModel != null) {
            Glide.with(holder.itemView.getContext()).load(BitmapUtils.INSTANCE.getImageUrl(adModel.getQuotation().getIcon())).transform(new CircleCropTransformation(holder.itemView.getContext())).into(holder.getIcon());
            SymbolModel nameQuotation = adModel.getQuotation();
            holder.getNameTv().setText(nameQuotation != null ? nameQuotation.getName() : null);
            SymbolModel abbreviateQuotation = adModel.getQuotation();
            holder.getAbbreviateTv().setText(abbreviateQuotation != null ? abbreviateQuotation.getAbbreviate() : null);
            // The description view is filled from the ad's getImage value, not from the quotation.
            holder.getDescTv().setText(adModel.getImage());
            if (adModel.getQuotation().getPortfolied()) {
                holder.getAddSelfTv().setText("已加入自选");
            }
            else {
                holder.getAddSelfTv().setText("+ 自选");
            }
            // Example: portfolied true gives the added label and a disabled button, while false
            // gives the plus label and an enabled button. Only a symbol not yet added can start a
            // request.
            holder.getAddSelfTv().setEnabled(!adModel.getQuotation().getPortfolied());
            // Listeners are set again on every bind, replacing any that an earlier bind of this
            // recycled holder installed.
            holder.getAddSelfTv().setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    Context context = holder.itemView.getContext();
                    // This SymbolModel instance goes to the success action, which sets its
                    // portfolied flag.
                    SymbolModel clickSymbol = MarketSearchHeader.this.getAdModel().getQuotation();
                    TextView addSelfView = holder.getAddSelfTv();
                    addToPortfolio(context, clickSymbol, addSelfView);
                }
            });
            holder.getItemLayout().setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    Context context = holder.itemView.getContext();
                    AdModel clickAdModel = MarketSearchHeader.this.getAdModel();
                    AdNavigator.handleClick(context, clickAdModel);
                }
            });
        }
    }

    /**
     * The HUD is shown before the request, and both callbacks dismiss it, so either outcome closes
     * it. ApiSubscriber gets the success action for the no-argument result and the error action
     * for an ErrorResponse, and RxSchedulers.applySchedulers is composed in before subscribing.
     */
    private final void addToPortfolio(Context context, SymbolModel model, TextView view) {
        ProgressHudKt.showHud(context);
        ApiClient.INSTANCE.getApiService().addSymbolToPortfolio(model.get_id()).compose(RxSchedulers.applySchedulers()).subscribeWith(new ApiSubscriber(new AddSelfSuccessAction(model, view, context), new AddSelfErrorAction(context)));
    }

    @Override
    public ViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>> adapter) {
        return new ViewHolder(view, adapter);
    }

    /**
     * Finds each row view by id once, when the holder is created, so later binds reuse these
     * references.
     */
    public static final class ViewHolder extends eu.davidea.flexibleadapter.viewholders.FlexibleViewHolder {
        private View itemLayout;
        private ImageView icon;
        private TextView abbreviateTv;
        private TextView nameTv;
        private TextView descTv;
        private TextView addSelfTv;

        public ViewHolder(View view, FlexibleAdapter<? extends IFlexible<?>> adapter) {
            super(view, adapter);
            this.itemLayout = view.findViewById(R.id.item_ll);
            this.icon = (ImageView) view.findViewById(R.id.icon);
            this.abbreviateTv = (TextView) view.findViewById(R.id.symbol_abbreviate_tv);
            this.nameTv = (TextView) view.findViewById(R.id.symbol_name_tv);
            this.descTv = (TextView) view.findViewById(R.id.symbol_desc_tv);
            this.addSelfTv = (TextView) view.findViewById(R.id.add_self_tv);
        }

        public final TextView getAbbreviateTv() {
            return this.abbreviateTv;
        }

        public final TextView getAddSelfTv() {
            return this.addSelfTv;
        }

        public final TextView getDescTv() {
            return this.descTv;
        }

        public final ImageView getIcon() {
            return this.icon;
        }

        public final View getItemLayout() {
            return this.itemLayout;
        }

        public final TextView getNameTv() {
            return this.nameTv;
        }
    }
}
