/*
 * Shows the title of each information collection entry. Tapping a row opens
 * InformationCollectionDetailActivity with that entry serialized by fastjson. setDataList replaces
 * the list and redraws every row. A null list shows no rows.
 */
package com.dorronor.waimai.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.dorronor.common.model.InformationCollectionBean;
import com.dorronor.waimai.R;
import com.dorronor.waimai.activity.InformationCollectionDetailActivity;

import java.util.List;

public class InformationCollectionAdapter extends RecyclerView.Adapter<InformationCollectionAdapter.ViewHolder> {

    private List<InformationCollectionBean> mDataList;
    private Context context;

    public InformationCollectionAdapter(Context context) {
        this.context = context;
    }

    public void setDataList(List<InformationCollectionBean> data) {
        this.mDataList = data;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_information_collection, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        InformationCollectionBean bean = mDataList.get(position);
        holder.tv_title.setText(bean.title);

        // The listener is set again on each bind so that a reused row opens the entry it now
        // shows. The lambda captures that entry.
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(context, InformationCollectionDetailActivity.class);
            // The entry travels as a JSON string under the key "data", not as a Parcelable or
            // Serializable object.
            intent.putExtra("data", JSON.toJSONString(bean));
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both give 0 rows.
        return mDataList == null || mDataList.isEmpty() ? 0 : mDataList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_title)
        TextView tv_title;


        public ViewHolder(View itemView) {
            super(itemView);
            // Fills tv_title through the generated binding. The holder has no view lookups of its
            // own.
            ButterKnife.bind(this, itemView);
        }
    }
}
