/*
 * ButterKnife-style binding for InformationCollectionAdapter.ViewHolder. The constructor looks up
 * the required tv_title view in the row and stores it in the holder. unbind clears that field and
 * drops the target, so a second unbind throws IllegalStateException.
 */
package com.dorronor.waimai.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorronor.waimai.R;

public class InformationCollectionAdapter$ViewHolder_ViewBinding implements Unbinder {
  private InformationCollectionAdapter.ViewHolder target;

  public InformationCollectionAdapter$ViewHolder_ViewBinding(
      InformationCollectionAdapter.ViewHolder target, View source) {
    this.target = target;

    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
  }

  @Override
  public void unbind() {
    InformationCollectionAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_title = null;
  }
}
