/*
 * Supplies full-screen pages for the files in ImageOpenActivity's static imageFiles list. The
 * adapter keeps no list of its own, so every page, count and video launch reads that shared list
 * by position. Each page loads its file with Glide, shows a play button for videos that opens an
 * external player, and forwards confirmed single taps to OnItemClickListner with the page
 * position. getItemPosition returns POSITION_NONE, so notifyDataSetChanged rebuilds every page,
 * which addView depends on after inserting a file.
 */
package com.ralsanor.photos.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ralsanor.photos.R;
import com.ralsanor.photos.activity.ImageOpenActivity;
import com.ralsanor.photos.customview.OnItemClickListner;
import com.ralsanor.photos.customview.TouchImageView;
import com.ralsanor.photos.utility.Utility;

import java.io.File;

public class FullImageViewPagerAdapter extends PagerAdapter {

    private String TAG = "FullImageViewPagerAdapter ";
    private Context mContext;
    private OnItemClickListner itemClickListner;

    public FullImageViewPagerAdapter(Context mContext, OnItemClickListner itemClickListner) {
        this.mContext = mContext;
        this.itemClickListner = itemClickListner;
    }

    /**
     * Inserts into the shared list, shifting later files up one index: inserting at 2 into five
     * files moves the old file 2 to index 3.
     */
    public void addView(File path, int position) {
        ImageOpenActivity.imageFiles.add(position, path);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.full_imageview_item, container, false);

        TouchImageView imageView = view.findViewById(R.id.img_full_imageview);
        // The MIME type decides both how the file is loaded and whether the play button shows; a
        // type containing neither "image" nor "video" is loaded as a bitmap with no button.
        String mimeType = Utility.getMimeType(mContext, ImageOpenActivity.imageFiles.get(position).getPath());

        if (mimeType.contains("image"))
            Glide.with(mContext)
                    .load(ImageOpenActivity.imageFiles.get(position).getPath())
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.placeholder))
                    .into(imageView);
        else
            Glide.with(mContext)
                    .asBitmap()
                    .load(ImageOpenActivity.imageFiles.get(position).getPath())
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.placeholder))
                    .into(imageView);

        ImageView videoPlay = view.findViewById(R.id.videoPlay);

        if (mimeType.contains("video")) {
            videoPlay.setVisibility(View.VISIBLE);
            videoPlay.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    videoPlayExternally(position);
                }
            });
        } else
            videoPlay.setVisibility(View.GONE);

        // onSingleTapConfirmed is delivered only once the tap is known not to start a double tap,
        // so double taps never reach itemClickListner.
        imageView.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
                if (itemClickListner != null)
                    itemClickListner.onItemClick(position);
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent motionEvent) {
                return false;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent motionEvent) {
                return false;
            }
        });

        // The pager expects instantiateItem to add the page itself; the returned view is the key
        // that isViewFromObject and destroyItem receive.
        container.addView(view);
        return view;
    }

    private void videoPlayExternally(int position) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The player gets a content URI from the app's FileProvider, with a grant to read it.
        intent.setDataAndType(FileProvider.getUriForFile(mContext, mContext.getPackageName()
                + mContext.getString(R.string.file_provider), ImageOpenActivity.imageFiles.get(position)), "video/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        mContext.startActivity(intent);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, @NonNull Object object) {
        // The key is the page view itself, so it is removed directly.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // Returns 0 when the shared list is null or empty, and also when the check throws.
        try {
            if (ImageOpenActivity.imageFiles != null && ImageOpenActivity.imageFiles.size() > 0) {
                return ImageOpenActivity.imageFiles.size();
            }
            return 0;
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Reporting every page as gone makes notifyDataSetChanged recreate all pages, so pages
        // shifted by addView show their new files.
        return POSITION_NONE;
    }
}
