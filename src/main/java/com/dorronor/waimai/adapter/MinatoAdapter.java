/*
 * Lists goods with name, price and stored quantity, each row having plus and minus buttons. The
 * buttons change the quantity kept by SaveCommodityUtils and then post a refresh event on
 * EventBus, with the event code chosen by the type of the host activity. The list is given at
 * construction, and prices are formatted with the NumberFormat from NumberFormatUtils. When a
 * RecyclerView is passed in, each bind resizes it to fit all rows.
 */
package com.dorronor.waimai.adapter;

import android.app.Activity;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorronor.common.utils.LogUtil;
import com.dorronor.common.utils.NumberFormatUtils;
import com.dorronor.common.utils.SaveCommodityUtils;
import com.dorronor.common.utils.ToastUtil;
import com.dorronor.waimai.R;
import com.dorronor.waimai.activity.InStoreSearchActivity;
import com.dorronor.waimai.activity.ShopActivity;
import com.dorronor.waimai.activity.ShopDetailActivity;
import com.dorronor.waimai.model.Goods;
import com.dorronor.waimai.model.MessageEvent;
import com.liaoinstan.springview.utils.DensityUtil;

import java.text.NumberFormat;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class MinatoAdapter extends RecyclerView.Adapter<MinatoAdapter.ViewHolder> {
    private ArrayList<Goods> dataList;
    private Activity activity;
    /**
     * Shared formatter for the price text, taken once in the constructor.
     */
    private NumberFormat nf;
    /**
     * May be null, in which case binding never changes any height.
     */
    private RecyclerView mRv;

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private Goods item;
        private TextView tvName;
        private TextView tvCost;
        private TextView tvCount;
        private TextView tvMinus;
        private TextView tvAdd;

        private TextView tvOriginalPrice;

        public ViewHolder(View convertView) {
            super(convertView);
            tvName = convertView.findViewById(com.lzwwm.waimai.R.id.tvName);
            tvCost = convertView.findViewById(R.id.tvCost);
            tvCount = convertView.findViewById(R.id.count);
            tvMinus = convertView.findViewById(com.lzwwm.waimai.R.id.tvMinus);
            tvAdd = convertView.findViewById(com.lzwwm.waimai.R.id.tvAdd);

            tvOriginalPrice = convertView.findViewById(R.id.tv_original_price);

            // Makes this view draw its text struck through.
            tvOriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

            tvMinus.setOnClickListener(this);
            tvAdd.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == com.lzwwm.waimai.R.id.tvAdd) {
                    // Adding one must not take the stored count past sale_sku. With sale_sku 3 and
                    // 3 stored, 3 < 4 holds, so a toast shows and nothing is added. With 2 stored,
                    // 3 < 3 is false and the add goes ahead.
                    if(item.sale_sku<SaveCommodityUtils.getGoodsNum(item.shop_id, item.getProduct_id())+1){
                        ToastUtil.show(MinatoAdapter.this.activity.getString(R.string.库存不足));
                        LogUtil.i("tvAdd1");
                        return;
                    }

                    // When the add fails, the method returns before any event is posted.
                    if (!SaveCommodityUtils.addCommodity(item, "", item.name, "-1")) {

                        return;
                    }
                    LogUtil.i("tvAdd--akfnk->"+ SaveCommodityUtils.getGoodsNum(item.shop_id, item.getProduct_id()));
                    LogUtil.i("tvAdd--akfnkitem.getProduct_id()->"+ item.getProduct_id());
            } else if (id == com.lzwwm.waimai.R.id.tvMinus) {
                    // When the minus fails, no event is posted, just as for a failed add.
                    if (!SaveCommodityUtils.minusCommodity(item, item.name, "-1")) {
                        return;
                    }
            }
            // Only these three host types get an event, and each gets its own code. This row's
            // count text is not changed here; it changes only when the row is bound again.
            if (activity instanceof ShopActivity) {
                EventBus.getDefault().post(new MessageEvent(ShopActivity.REFRESH_COMMODITY));

            } else if (activity instanceof ShopDetailActivity) {
                EventBus.getDefault().post(new MessageEvent(ShopDetailActivity.REFRESH_COMMODITY));
            } else if (activity instanceof InStoreSearchActivity) {
                EventBus.getDefault().post(new MessageEvent(InStoreSearchActivity.REFRESH_GOODS));
            }

        }

        public void bindData(Goods item) {
            this.item = item;
            tvName.setText(item.name);
            LogUtil.i("tvAdd--->bindData--->"+SaveCommodityUtils.getGoodsNum(item.shop_id, item.getProduct_id()));
            LogUtil.i("tvAdd--->bindData-getProduct_id-->"+item.getProduct_id());
            // The count shown comes from the stored quantity for this shop and product, not from a
            // field of the item.
            int count = SaveCommodityUtils.getGoodsNum(item.shop_id, item.getProduct_id());
            tvCount.setText(String.valueOf(count));
            // Parses the price string, so a price that is not a number throws
            // NumberFormatException during binding.
            tvCost.setText(nf.format(Double.parseDouble(item.price)));
        }
    }

    private LayoutInflater mInflater;

    /**
     * The count shown for each row is read from SaveCommodityUtils, so the list only supplies the
     * goods themselves.
     */
    public MinatoAdapter(Activity activity, ArrayList<Goods> dataList, RecyclerView mRv) {
        this.activity = activity;
        this.dataList = dataList;
        nf = NumberFormatUtils.getInstance();
        this.mInflater = LayoutInflater.from(activity);
        this.mRv = mRv;
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public MinatoAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.adapter_selected_goods_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MinatoAdapter.ViewHolder holder, int position) {
        holder.bindData(dataList.get(position));
        if (mRv != null) {
            // The cast needs mRv to sit inside a LinearLayout, or it throws ClassCastException.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mRv.getLayoutParams();
            int itemCount = getItemCount();
            // Height is the row height times the row count plus 100dp. For example, 3 rows of
            // 150px at density 2.0 give 450 + 200 = 650px. This runs on every bind, so the height
            // follows the current row count.
            // A new row has no height before its first layout, so it is measured here.
            holder.itemView.measure(0, 0);
            layoutParams.height = holder.itemView.getMeasuredHeight() * itemCount + DensityUtil.dip2px(activity, 100);
            mRv.setLayoutParams(layoutParams);
        }
    }
}
