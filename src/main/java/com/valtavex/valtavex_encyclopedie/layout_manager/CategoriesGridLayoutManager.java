/*
 * Gives every category one column except the last, whose span is computed from its position in the
 * row.
 */
package com.valtavex.valtavex_encyclopedie.layout_manager;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

import com.valtavex.valtavex_encyclopedie.model.Category;

import java.util.ArrayList;

/**
 * A grid of categories in which the last category takes the columns left in its row. The list is
 * read at layout time, so it may still grow after this manager is made.
 */
public class CategoriesGridLayoutManager extends GridLayoutManager {

    public CategoriesGridLayoutManager(Context context, final int spanCount, final ArrayList<Category> categories) {
        super(context, spanCount);
        setSpanSizeLookup(new SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position == categories.size() - 1) {
                    // With spanCount 3 and five categories the last is at position 4, so 4 % 3 = 1
                    // column is used and it spans 3 - 1 = 2; at position 3 it would take all 3.
                    return spanCount - position % spanCount;
                }
                return 1;
            }
        });
    }
}
