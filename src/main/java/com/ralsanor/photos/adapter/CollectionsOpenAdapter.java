/*
 * Shows a collection's photos and videos as a selectable grid backed by the caller's list of
 * CollectionImageModel, loading thumbnails with Glide and overlaying a duration on videos.
 * Selection is kept in two places that must stay in step: each model's selected flag, which drives
 * the overlay frame on bind, and selectedPositions, whose size decides whether a tap toggles
 * selection or opens the viewer. Every method that changes selection, except selectionClear and
 * removeSelection, rebinds the affected rows. All except removeSelection end by calling
 * SetSelectionHeader so the host can refresh its header. Opening an item refills
 * ImageOpenActivity's static imageFiles list in adapter order, then starts that activity for a
 * result.
 */
package com.ralsanor.photos.adapter;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.ralsanor.photos.R;
import com.ralsanor.photos.activity.CollectionsOpenActivity;
import com.ralsanor.photos.activity.HiddenCollectionsActivity;
import com.ralsanor.photos.activity.ImageOpenActivity;
import com.ralsanor.photos.model.CollectionImageModel;
import com.ralsanor.photos.utility.Utility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CollectionsOpenAdapter extends RecyclerView.Adapter<CollectionsOpenAdapter.ImageViewHolder> {

    private AppCompatActivity activity;
    private ArrayList<CollectionImageModel> paths;
    /**
     * Positions are stored as decimal strings, so position 3 is "3"; contains and remove compare
     * by string equality.
     */
    private List<String> selectedPositions = new ArrayList<>();
    private SetSelectionHeader setSelectionHeader;
    private boolean isHidden;

    /**
     * Called after each selection change, once the list and flags are updated, so the host can
     * read getSelectionSize().
     */
    public interface SetSelectionHeader {
        void setSelectionHeader();
    }

    /**
     * The adapter keeps the caller's list, not a copy, so both sides see the same items and flags;
     * isHidden is only forwarded to the viewer.
     */
    public CollectionsOpenAdapter(CollectionsOpenActivity activity, ArrayList<CollectionImageModel> paths, boolean isHidden, SetSelectionHeader setSelectionHeader) {
        this.activity = activity;
        this.paths = paths;
        this.setSelectionHeader = setSelectionHeader;
        this.isHidden = isHidden;
    }

    public CollectionsOpenAdapter(HiddenCollectionsActivity activity, ArrayList<CollectionImageModel> paths, boolean isHidden, SetSelectionHeader setSelectionHeader) {
        this.activity = activity;
        this.paths = paths;
        this.setSelectionHeader = setSelectionHeader;
        this.isHidden = isHidden;
    }

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // No parent is passed, so the layout_* attributes on the root of image_item are not
        // applied and the RecyclerView assigns its default layout params.
        View view = activity.getLayoutInflater().inflate(R.layout.image_item, null);
        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ImageViewHolder imageViewHolder, final int position) {
        // A 70% size thumbnail is shown first and the full load is decoded at 300x300; both
        // listener methods return false, so Glide still sets the result or runs its own failure
        // handling after the placeholder is set.
        Glide.with(activity)
                .load(paths.get(position).getFile())
                .thumbnail(0.7f)
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.placeholder))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        imageViewHolder.imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.placeholder));
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .override(300, 300)
                .into(imageViewHolder.imageView);

        // Images hide the video overlay; videos show it and read their duration from the file's
        // metadata.
        if (paths.get(position).isImage())
            imageViewHolder.videoLayout.setVisibility(View.GONE);
        else {
            imageViewHolder.videoLayout.setVisibility(View.VISIBLE);
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            try {
                mediaMetadataRetriever.setDataSource(paths.get(position).getFile().toString());
                String time = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                // Duration metadata may be null, and parsing it then throws; the catch below
                // handles that, and the retriever is released either way.
                long timeInMillisec = Long.parseLong(time);

                // The duration is in milliseconds, so a 65-second clip passes 65000.
                imageViewHolder.duration.setText(Utility.getDuration(timeInMillisec));
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure reading the file hides the overlay, so an unreadable video shows
                // like a plain image.
                imageViewHolder.videoLayout.setVisibility(View.GONE);
            } finally {
                try {
                    // release() declares IOException, so it needs its own catch inside finally.
                    mediaMetadataRetriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Rows are recycled, so both branches are needed to clear an overlay left by another item.
        if (paths.get(position).isSelected()) {
            imageViewHolder.frameLayout.setVisibility(View.VISIBLE);
        } else
            imageViewHolder.frameLayout.setVisibility(View.GONE);

        // Returning true consumes the long press, so the click listener does not also fire and
        // open the viewer.
        imageViewHolder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                toggleSelection(position);
                return true;
            }
        });

        imageViewHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While anything is selected, a tap toggles that item instead of opening it.
                if (selectedPositions.size() > 0) {
                    toggleSelection(position);
                } else {
                    // A fresh list in the same order as paths makes the "Index" extra, which is
                    // the adapter position, point at the tapped file.
                    ImageOpenActivity.imageFiles = new ArrayList<>();

                    for (CollectionImageModel collectionImageModel : paths)
                        ImageOpenActivity.imageFiles.add(collectionImageModel.getFile());

                    ImageOpenActivity.initialInterface(activity);

                    Intent intent = new Intent(activity, ImageOpenActivity.class);
                    intent.putExtra("Index", position);
                    intent.putExtra("isHidden", isHidden);
                    // The result comes back with request code 100 to the hosting activity's
                    // onActivityResult.
                    activity.startActivityForResult(intent, 100);
                }
            }
        });
        // The frame is visible only on selected items, so tapping it deselects that item.
        imageViewHolder.frameLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleSelection(position);
            }
        });
    }

    /**
     * The contains check keeps entries unique when some items are already selected: with three
     * items and "1" selected, the list becomes ["1","0","2"].
     */
    public void selectAll() {
        for (int i = 0; i < paths.size(); i++) {
            paths.get(i).setSelected(true);
            notifyItemChanged(i);
            if (!selectedPositions.contains(String.valueOf(i)))
                selectedPositions.add(String.valueOf(i));
        }
        setSelectionHeader.setSelectionHeader();

    }

    /**
     * Empties only the position list; model flags and the overlays already drawn stay as they are,
     * and the next tap opens the viewer because the size is 0.
     */
    public void selectionClear() {
        selectedPositions.clear();
        setSelectionHeader.setSelectionHeader();
    }

    /**
     * Unlike selectionClear, this also resets every model flag and rebinds every row.
     */
    public void deselectAll() {
        for (int i = 0; i < paths.size(); i++) {
            paths.get(i).setSelected(false);
            notifyItemChanged(i);
        }
        selectedPositions.clear();
        setSelectionHeader.setSelectionHeader();
    }

    public int getSelectionSize() {
        return selectedPositions.size();
    }

    /**
     * String.valueOf makes this call remove(Object) rather than remove(int index), so
     * removeSelection(0) drops the entry "0" wherever it sits. It neither rebinds a row nor calls
     * the header callback, and it returns the live list.
     */
    public List<String> removeSelection(int position) {
        selectedPositions.remove(String.valueOf(position));
        return selectedPositions;
    }

    /**
     * Flips both the list entry and the model flag together, then rebinds only that row.
     */
    private void toggleSelection(int position) {
        if (selectedPositions.contains(String.valueOf(position))) {
            selectedPositions.remove(String.valueOf(position));
            paths.get(position).setSelected(false);
        } else {
            selectedPositions.add(String.valueOf(position));
            paths.get(position).setSelected(true);
        }

        notifyItemChanged(position);
        setSelectionHeader.setSelectionHeader();
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    /**
     * Returns the live backing list, so changes made through it affect this adapter directly.
     */
    public List<CollectionImageModel> getCollectionList() {
        return paths;
    }

    /**
     * Returns the live selection list of position strings, not a copy.
     */
    public List<String> getSelectionIds() {
        return selectedPositions;
    }

    /**
     * Looks up each row's child views once, when the row is inflated.
     */
    class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        RelativeLayout videoLayout;
        ImageView videoPlay;
        TextView duration;
        FrameLayout frameLayout;

        public ImageViewHolder(@NonNull View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.imageView);
            videoLayout = itemView.findViewById(R.id.videoLayout);
            videoPlay = itemView.findViewById(R.id.videoPlay);
            duration = itemView.findViewById(R.id.duration);
            frameLayout = itemView.findViewById(R.id.frameLayout);
        }
    }
}
