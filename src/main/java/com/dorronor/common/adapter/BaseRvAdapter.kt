package com.dorronor.common.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * A list whose changes redraw the adapter that shows it.
 */
class AdapterList<T>(private val adapter: RecyclerView.Adapter<*>) : ArrayList<T>() {
    override fun addAll(elements: Collection<T>): Boolean =
        super.addAll(elements).also { adapter.notifyDataSetChanged() }

    override fun clear() {
        super.clear()
        adapter.notifyDataSetChanged()
    }

    fun clearAndAdd(elements: Collection<T>) {
        super.clear()
        addAll(elements)
    }
}

/**
 * Rows of one layout bound by [bind]; a tap on a row calls the item click
 * listener with the row's item.
 */
abstract class BaseRvAdapter<T>(private val layoutId: Int) : RecyclerView.Adapter<BaseRvAdapter.Holder>() {
    val data = AdapterList<T>(this)
    private var onItemClick: ((View, T) -> Unit)? = null

    fun setOnItemClickListener(listener: (View, T) -> Unit) {
        onItemClick = listener
    }

    fun clearData() = data.clear()

    fun addData(list: List<T>) {
        data.addAll(list)
    }

    abstract fun bind(holder: Holder, item: T, position: Int)

    override fun getItemCount() = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(layoutId, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = data[position]
        holder.itemView.setOnClickListener { onItemClick?.invoke(it, item) }
        bind(holder, item, position)
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        fun <V : View> v(id: Int): V = itemView.findViewById(id)
    }
}
