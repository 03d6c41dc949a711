package com.welrinor.yixuebangbang.study.adapter

import android.content.Context
import android.widget.ArrayAdapter
import android.widget.Filter

/**
 * Suggests the items that contain the typed text anywhere, not only at the start of a word, as the
 * school field is matched by substring when the form is sent.
 */
class MyAutoCompleteTvAdapter(context: Context, resource: Int, private val items: List<String>) :
    ArrayAdapter<String>(context, resource, ArrayList(items)) {

    private val filter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val found = items.filter { constraint == null || it.contains(constraint) }
            return FilterResults().apply { values = found; count = found.size }
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, results: FilterResults) {
            clear()
            addAll(results.values as List<String>)
            notifyDataSetChanged()
        }
    }

    override fun getFilter(): Filter = filter
}
