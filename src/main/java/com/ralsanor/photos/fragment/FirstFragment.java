/*
 * Shows one media file full screen. onCreate rebuilds the file from the "path" string in the
 * argument bundle, so the arguments must be set, as newInstance does, before the fragment is
 * created. onCreateView loads the file into a zoomable view with Glide. For videos it also shows a
 * play button that hands the file to an outside player. Single taps go to one listener that every
 * instance shares through a static field set by setItemClickListener.
 */
package com.ralsanor.photos.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ralsanor.photos.R;
import com.ralsanor.photos.customview.OnItemClickListner;
import com.ralsanor.photos.customview.TouchImageView;
import com.ralsanor.photos.utility.Utility;

import java.io.File;

public class FirstFragment extends Fragment {

    private File path;
    private Activity mContext;
    /**
     * Static, so one listener serves every FirstFragment at once and stays until replaced; while
     * it is null, single taps do nothing.
     */
    private static OnItemClickListner itemClickListner = null;

    public static void setItemClickListener(OnItemClickListner itemClickListener){
        itemClickListner = itemClickListener;
    }

    //newInstance method for creating fragment with arguments
    public FirstFragment newInstance(File path) {
        // Builds a separate fragment rather than setting up this one. The File is stored as its
        // string because the bundle carries it that way, and onCreate turns it back into a File.
        FirstFragment fragmentFirst = new FirstFragment();
        Bundle args = new Bundle();
        args.putString("path", path.toString());
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }

    public File getCurrentPath(){
        return this.path;
    }
    //Store instance variables based on arguments passed
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        path = new File(getArguments().getString("path"));
    }


    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.full_imageview_item, container, false);
        mContext = getActivity();
        TouchImageView full_imageview = view.findViewById(R.id.img_full_imageview);
        String mimetype = Utility.getMimeType(getActivity(),path.toString());
        // Image types load directly. Any other type goes through asBitmap, which makes Glide
        // decode a still bitmap, so a video shows one frame under the play button.
        if (mimetype.contains("image")){
            Glide.with(mContext).load(path)
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.placeholder))
                    .into(full_imageview);
        }
        else{
            Glide.with(mContext).asBitmap().load(path)
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.placeholder))
                    .into(full_imageview);
        }
        ImageView videoPlay = view.findViewById(R.id.videoPlay);
        // Only types containing "video" get a visible play button; any other type hides it with
        // GONE so it takes no space.
        if (mimetype.contains("video")){
            videoPlay.setVisibility(View.VISIBLE);
            videoPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    videoPlayExternally();
                }
            });
        }else{
            videoPlay.setVisibility(View.GONE);
        }
        // Set a GestureDetector.OnDoubleTapListener to the photo view
        full_imageview.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Fires only once a tap is confirmed not to be the start of a double tap, so zoom
                // gestures never reach the listener.
                if(itemClickListner!=null)
                    itemClickListner.onItemClick(path);
                // Returning false leaves these taps unconsumed.
                return false;
            }
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return false;
            }
            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return false;
            }
        });
        return view;
    }


    private void videoPlayExternally(){
        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);
        // The player gets a content URI from the app's FileProvider, with a grant to read it.
        intent.setDataAndType(FileProvider.getUriForFile(requireContext(), requireContext().getPackageName()
                + getString(R.string.file_provider), path), "video/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }
}
