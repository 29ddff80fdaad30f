/*
 * Adapts the ringtone list to RecyclerView track cards. Each bind reads the flags on the Ringtone,
 * such as showOption, playing, exist and the download id, and shows or hides the options panel,
 * the play or stop icon, the card highlight and the download, cancel and delete buttons to match.
 * The adapter never changes these flags itself, so the caller updates a Ringtone and notifies the
 * adapter to see the change. Every button and the card share one click handler that passes the
 * position and the clicked view to the ItemClickCallback.
 */
package com.valtavex.valtavex_encyclopedie.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.valtavex.valtavex_encyclopedie.R;
import com.valtavex.valtavex_encyclopedie.model.Ringtone;

import java.util.ArrayList;
import java.util.List;

public class RingtonesRecyclerViewAdapter extends RecyclerView.Adapter<RingtonesRecyclerViewAdapter.ViewHolder> {
    private List<Ringtone> ringtones;
    private LayoutInflater inflater;
    private ItemClickCallback itemClickCallback;
    private Context context;
    /**
     * Holds only the item currently being bound. The image targets below read the holder, not this
     * field, so a later bind does not affect them.
     */
    private Ringtone currentRingtone;

    public interface ItemClickCallback {
        void onItemClick(int p, View view);
    }

    public void setItemClickCallback(final ItemClickCallback itemClickCallback) {
        this.itemClickCallback = itemClickCallback;
    }

    public RingtonesRecyclerViewAdapter(ArrayList<Ringtone> data, Context ctx) {
        ringtones = data;
        inflater = LayoutInflater.from(ctx);
        context = ctx;
    }

    /**
     * Every position reports type 2. onCreateViewHolder inflates the same layout whatever the
     * type, and ViewHolder does not read it, so there is only one kind of card.
     */
    @Override
    public int getItemViewType(int position) {
        return 2;
    }

    @Override
    public int getItemCount() {
        return ringtones.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.ringtones_card_type1, parent, false);
        return new ViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        currentRingtone = ringtones.get(position);
        holder.titleText.setText(currentRingtone.getTitle());

        if (currentRingtone.getImage() != null && !currentRingtone.getImage().equals("")) {
            // asBitmap gives the custom target a Bitmap to round. thumbnail(0.2f) shows a copy at
            // one fifth of the size first, before the full image finishes loading.
            Glide.with(context)
                    .load(currentRingtone.getImage())
                    .asBitmap()
                    .thumbnail(0.2f)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .error(R.drawable.default_ringtone_img)
                    .placeholder(R.drawable.default_ringtone_img)
                    .into(new BitmapImageViewTarget(holder.ringtoneImage) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            // Wraps the bitmap in a RoundedBitmapDrawable clipped to a circle, so
                            // every track image, default or loaded, is shown round.
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            holder.ringtoneImage.setImageDrawable(circularBitmapDrawable);
                        }
                    });
        } else {
            Glide.with(context)
                    .load(R.drawable.default_ringtone_img)
                    .asBitmap()
                    .centerCrop()
                    .into(new BitmapImageViewTarget(holder.ringtoneImage) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            holder.ringtoneImage.setImageDrawable(circularBitmapDrawable);
                        }
                    });
        }

        // The options panel is visible only for a ringtone whose showOption flag is set. Every
        // other card collapses it, which also resets recycled views.
        if (currentRingtone.isShowOption()) {
            holder.settingsContainer.setVisibility(View.VISIBLE);
        } else {
            holder.settingsContainer.setVisibility(View.GONE);
        }

        // A playing track gets the selected card background and a stop icon. Every other track
        // gets the normal background and a play icon.
        if (currentRingtone.isPlaying()) {
            holder.trackContainer.setCardBackgroundColor(ContextCompat.getColor(context, R.color.ringtone_card_view_selected_bg));
            holder.playButton.setImageResource(R.drawable.ic_stop_black_24dp);
        } else {
            holder.trackContainer.setCardBackgroundColor(ContextCompat.getColor(context, R.color.ringtone_card_view_bg));
            holder.playButton.setImageResource(R.drawable.ic_play_circle_filled_black_24dp);
        }

        // Tints the settings button and the category line with the category color, or with
        // ringtone_card_view_tag_color when the color is null or empty.
        if (currentRingtone.getColor() != null && !currentRingtone.getColor().equals("")) {
            holder.settingsButton.setBackgroundColor(Color.parseColor(currentRingtone.getColor()));
            holder.offlineText.setTextColor(Color.parseColor(currentRingtone.getColor()));
        } else {
            holder.settingsButton.setBackgroundColor(ContextCompat.getColor(context, R.color.ringtone_card_view_tag_color));
            holder.offlineText.setTextColor(ContextCompat.getColor(context, R.color.ringtone_card_view_tag_color));
        }

        // Example: a ringtone found on disk with category "Rock" and tag "Live" gets "Rock - Live
        // ( " + offline + " )". Files on disk show only the delete button.
        if (currentRingtone.isExist()) {
            if (currentRingtone.getTag() != null && !currentRingtone.getTag().equals("")) {
                holder.offlineText.setText(currentRingtone.getCategory() + " - " + currentRingtone.getTag() + " ( " + context.getString(R.string.offline) + " )");
            } else {
                holder.offlineText.setText(currentRingtone.getCategory() + " ( " + context.getString(R.string.offline) + " )");
            }
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.downloadButton.setVisibility(View.GONE);
            holder.cancelButton.setVisibility(View.GONE);
        } else {
            if (currentRingtone.getTag() != null && !currentRingtone.getTag().equals("")) {
                holder.offlineText.setText(currentRingtone.getCategory() + " - " + currentRingtone.getTag());
            } else {
                holder.offlineText.setText(currentRingtone.getCategory());
            }

            holder.deleteButton.setVisibility(View.GONE);

            // A non-zero download id shows cancel in place of download. Zero is read as no
            // download pending for this track.
            if (currentRingtone.getDonwloadId() != 0) {
                holder.downloadButton.setVisibility(View.GONE);
                holder.cancelButton.setVisibility(View.VISIBLE);
            } else {
                holder.downloadButton.setVisibility(View.VISIBLE);
                holder.cancelButton.setVisibility(View.GONE);
            }

        }

        // The description button is offered only when the description is non-null and non-empty.
        if (currentRingtone.getDescription() != null && !currentRingtone.getDescription().equals("")) {
            holder.descriptionButton.setVisibility(View.VISIBLE);
        } else {
            holder.descriptionButton.setVisibility(View.GONE);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private LinearLayout settingsContainer, alarmContainer, notificationContainer, ringtoneContainer;
        private ImageView ringtoneImage;
        private TextView titleText, offlineText;
        private ImageButton downloadButton, shareButton, descriptionButton, alarmButton, notificationButton, ringtoneButton, playButton, settingsButton, deleteButton, cancelButton;
        private View alarmView, notificationView, ringtoneView;
        private CardView trackContainer;
        private View rootView;

        public ViewHolder(View itemView, int type) {
            super(itemView);

            rootView = itemView;
            alarmContainer = (LinearLayout) itemView.findViewById(R.id.containerAlarm);
            notificationContainer = (LinearLayout) itemView.findViewById(R.id.containerNotification);
            ringtoneContainer = (LinearLayout) itemView.findViewById(R.id.containerRingtone);
            alarmView = itemView.findViewById(R.id.viewAlarm);
            notificationView = itemView.findViewById(R.id.viewNotification);
            ringtoneView = itemView.findViewById(R.id.viewRingtone);

            settingsContainer = (LinearLayout) itemView.findViewById(R.id.containerSettings);
            trackContainer = (CardView) itemView.findViewById(R.id.containerPiste);
            ringtoneImage = (ImageView) itemView.findViewById(R.id.ivRingtone);
            playButton = (ImageButton) itemView.findViewById(R.id.ibPlay);
            descriptionButton = (ImageButton) itemView.findViewById(R.id.ibDescription);
            shareButton = (ImageButton) itemView.findViewById(R.id.ibShare);
            alarmButton = (ImageButton) itemView.findViewById(R.id.ibAlarm);
            ringtoneButton = (ImageButton) itemView.findViewById(R.id.ibRingtone);
            notificationButton = (ImageButton) itemView.findViewById(R.id.ibNotification);
            downloadButton = (ImageButton) itemView.findViewById(R.id.ibDownload);
            settingsButton = (ImageButton) itemView.findViewById(R.id.ibSettings);
            cancelButton = (ImageButton) itemView.findViewById(R.id.ibCancel);
            deleteButton = (ImageButton) itemView.findViewById(R.id.ibDelete);

            titleText = (TextView) itemView.findViewById(R.id.tvTitle);
            offlineText = (TextView) itemView.findViewById(R.id.tvOffline);

            // The named buttons and the card all use the same onClick. The alarm, notification and
            // ringtone containers and their views get no listener here.
            descriptionButton.setOnClickListener(this);
            ringtoneButton.setOnClickListener(this);
            notificationButton.setOnClickListener(this);
            alarmButton.setOnClickListener(this);
            shareButton.setOnClickListener(this);
            settingsButton.setOnClickListener(this);
            downloadButton.setOnClickListener(this);
            cancelButton.setOnClickListener(this);
            deleteButton.setOnClickListener(this);
            playButton.setOnClickListener(this);
            trackContainer.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The clicked view is passed along so the callback can tell, by its id, which control
            // was pressed. The position can be NO_POSITION while the item is being removed.
            itemClickCallback.onItemClick(getAdapterPosition(), view);
        }
    }
}
