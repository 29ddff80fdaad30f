/*
 * Adapts a list of categories to RecyclerView cards. Each card shows the title, an optional note
 * in parentheses, an image loaded through Glide with a default drawable, and a divider tinted with
 * the category color. The list is kept by reference, so later changes by the caller only appear
 * after the adapter is notified. A tap on a card is passed to the registered ItemClickCallback
 * along with the item's adapter position.
 */
package com.valtavex.valtavex_encyclopedie.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.valtavex.valtavex_encyclopedie.R;
import com.valtavex.valtavex_encyclopedie.model.Category;

import java.util.ArrayList;
import java.util.List;

public class CategoriesRecyclerViewAdapter extends RecyclerView.Adapter<CategoriesRecyclerViewAdapter.ViewHolder> {
    private List<Category> categories;
    private LayoutInflater inflater;
    /**
     * Must be set before any card can be tapped, because ViewHolder.onClick calls it without a
     * null check.
     */
    private ItemClickCallback itemClickCallback;
    private Context context;
    /**
     * Holds only the item currently being bound and is overwritten on every onBindViewHolder call.
     */
    private Category currentCategory;

    public interface ItemClickCallback {
        void onItemClick(int p, View view);
    }

    public void setItemClickCallback(final ItemClickCallback itemClickCallback) {
        this.itemClickCallback = itemClickCallback;
    }

    public CategoriesRecyclerViewAdapter(ArrayList<Category> cat_list, Context ctx) {
        categories = cat_list;
        inflater = LayoutInflater.from(ctx);
        context = ctx;
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.categories_card_type2, parent, false);
        return new ViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        currentCategory = categories.get(position);
        holder.titleText.setText(currentCategory.getTitle());

        holder.titleText.setVisibility(View.VISIBLE);
        holder.noteText.setVisibility(View.VISIBLE);

        // A note "beta" is shown as "( beta )". A null or empty note hides the view with GONE, so
        // it takes no space in the card.
        if (currentCategory.getNote() != null && !currentCategory.getNote().equals("")) {
            holder.noteText.setText("( " + currentCategory.getNote() + " )");
            holder.noteText.setVisibility(View.VISIBLE);
        } else {
            holder.noteText.setText("");
            holder.noteText.setVisibility(View.GONE);
        }

        if (currentCategory.getImage() != null && !currentCategory.getImage().equals("")) {
            // The same default drawable serves as placeholder and error image.
            // DiskCacheStrategy.ALL keeps both the source and the resized result on disk.
            Glide.with(context)
                    .load(currentCategory.getImage())
                    .centerCrop()
                    .crossFade()
                    .error(R.drawable.default_category_img)
                    .placeholder(R.drawable.default_category_img)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.categoryImage);
        } else {
            // With no image URL, the bundled default is loaded through Glide anyway, which
            // replaces any request still pending on this recycled view.
            Glide.with(context)
                    .load(R.drawable.default_category_img)
                    .asBitmap()
                    .centerCrop()
                    .into(holder.categoryImage);
        }

        if (currentCategory.getColor() != null && !currentCategory.getColor().equals("")) {
            // The color string must be in a format Color.parseColor accepts, such as "#FF5722". A
            // null or empty value falls back to colorAccent.
            holder.divider.setBackgroundColor(Color.parseColor(currentCategory.getColor()));
        } else {
            holder.divider.setBackgroundColor(ContextCompat.getColor(context, R.color.colorAccent));
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView categoryImage;
        private CardView categoryContainer;
        private TextView titleText, noteText;
        private View divider;
        private View rootView;

        public ViewHolder(View itemView, int type) {
            super(itemView);

            rootView = itemView;
            categoryContainer = (CardView) itemView.findViewById(R.id.containerCategory);
            categoryImage = (ImageView) itemView.findViewById(R.id.ivCategory);
            titleText = (TextView) itemView.findViewById(R.id.tvTitle);
            noteText = (TextView) itemView.findViewById(R.id.tvNote);
            divider = itemView.findViewById(R.id.view);

            categoryContainer.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the item is being
            // removed, so the callback should check the value before using it.
            itemClickCallback.onItemClick(getAdapterPosition(), view);
        }
    }
}
