/*
 * Shows a list of goods categories, one row per Type, marking "hot" and "must" categories with an
 * icon. Each row has a badge with the number of chosen items in that category, and the row whose
 * typeId equals selectTypeId is highlighted. setData supplies the list and an optional ordering
 * person, setSelectTypeId moves the highlight, and both redraw every row. The ViewHolder reads
 * selectTypeId and orderingPersonBean while binding. A click passes the row's typeId to the
 * registered listener and leaves the highlight unchanged.
 */
package com.dorronor.waimai.adapter;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorronor.common.utils.SaveCommodityUtils;
import com.dorronor.waimai.R;
import com.dorronor.waimai.activity.ShopActivity;
import com.dorronor.waimai.model.OrderingPersonBean;
import com.dorronor.waimai.model.Type;

import java.util.List;

public class GoodsTypeAdapter extends RecyclerView.Adapter<GoodsTypeAdapter.ViewHolder> {
    public ShopActivity activity;
    private List<Type> data;

    private onClickListener listener;

    /**
     * Replaces the list and the ordering person together. A null person makes every row count
     * items without a per-person filter.
     */
    public void setData(List<Type> data,OrderingPersonBean orderingPersonBean) {
        this.data = data;
        this.orderingPersonBean = orderingPersonBean;
        notifyDataSetChanged();
    }




    /**
     * Callback that receives the typeId of the clicked category row.
     */
    public interface onClickListener{
        void onClick(int typeId);
    }
    private OrderingPersonBean orderingPersonBean;
    public GoodsTypeAdapter(ShopActivity activity) {
        this.activity = activity;
    }

    /**
     * Is 0 until set, because ints default to 0, so a category whose typeId is 0 is highlighted at
     * first.
     */
    public int selectTypeId;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view =LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_goods_type_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Is only reached when data is non-null, since getItemCount reports 0 for a null list.
        holder.bindData(data.get(position));
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    /**
     * The only place the highlight moves. Clicks just notify the listener, which can call this
     * back.
     */
    public void setSelectTypeId(int typeId) {
        selectTypeId = typeId;
        notifyDataSetChanged();
    }

    public int getSelectTypeId(){
        return selectTypeId;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private View view;
        private Type item;
        private TextView type;
        private TextView tvCount;

        public void bindData(Type item) {
            this.item = item;
            this.type.setText(item.itemsEntity.title);
            // Calling equals on the literal sends a null cate_id to the else branch instead of
            // throwing.
            if("hot".equals(item.itemsEntity.cate_id)){
                Drawable img = activity.getResources().getDrawable(
                        R.mipmap.icon_hot);
                if (img != null) {
                    // Converts 16dp to pixels, so at density 2.0 the icon is a 32px square.
                    // setCompoundDrawables draws at the drawable's bounds, so without them the
                    // icon would not show.
                    int pixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,16, activity.getResources().getDisplayMetrics());
                    img.setBounds(new Rect(0, 0, pixel, pixel));
                }
                type.setCompoundDrawables(img, null, null, null);
            }else if("must".equals(item.itemsEntity.cate_id)){
                Drawable img = activity.getResources().getDrawable(
                        R.mipmap.icon_need);
                if (img != null) {
                    int pixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,16, activity.getResources().getDisplayMetrics());
                    img.setBounds(new Rect(0, 0, pixel, pixel));
                }
                type.setCompoundDrawables(img, null, null, null);
            }else {
                // Holders are reused, so without this a plain row would keep the icon of an
                // earlier "hot" or "must" row.
                type.setCompoundDrawables(null, null, null, null);
            }
            int count;
            if(orderingPersonBean==null){
                count = SaveCommodityUtils.getTypeCommodityCount(item);
            }else{
                count = SaveCommodityUtils.getTypeCommodityCount(item, orderingPersonBean.getOrderingPersonId());
            }
            // A count of zero or less hides the badge instead of showing "0".
            if(count<1){
                tvCount.setVisibility(View.GONE);
            }
            else{
                tvCount.setText(String.valueOf(count));
                tvCount.setVisibility(View.VISIBLE);
            }
            // Both branches set the selected state and the background, so a reused holder never
            // keeps a stale highlight.
            if (item.typeId == selectTypeId) {
                view.setSelected(true);
                itemView.setBackgroundColor(Color.WHITE);
            } else {
                view.setSelected(false);
                itemView.setBackgroundColor(Color.parseColor("#F8F8F8"));
            }
        }

        public ViewHolder(View itemView) {
            super(itemView);
            tvCount = itemView.findViewById(com.lzwwm.waimai.R.id.tvCount);
            type = itemView.findViewById(R.id.type);
            view = itemView.findViewById(R.id.view);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(listener!=null){
                listener.onClick(item.typeId);
            }
        }
    }

    public void setOnClickListener(onClickListener listener) {
        this.listener = listener;
    }
}
