/*
 * Lists destination albums for copying or moving a set of file paths. At construction it snapshots
 * CollectionsFragment's static album list and drops the favorites entry. Each row shows the
 * album's first file as a cover, its folder name and its item count. Tapping a row runs CopyTask
 * or MoveTask on the thread pool, depending on action. Each task is given a Handler, which turns
 * the task's message into a CopyMoveListener call carrying a success flag and the message's path
 * list.
 */
package com.ralsanor.photos.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.ralsanor.photos.asynctasks.CopyTask;
import com.ralsanor.photos.asynctasks.MoveTask;
import com.ralsanor.photos.fragment.CollectionsFragment;
import com.ralsanor.photos.model.CollectionAlbumModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CopyMoveAdapter extends RecyclerView.Adapter<CopyMoveAdapter.MyViewHolder> {

    private Activity activity;
    /**
     * Compared case-insensitively against "copy" and "move"; any other value makes row taps do
     * nothing.
     */
    private String action;
    /**
     * The source file paths, handed unchanged to whichever task runs.
     */
    private ArrayList<String> paths;
    private ArrayList<CollectionAlbumModel> collectionAlbumModels;
    private CopyMoveListener copyMoveListener;

    /**
     * success is true when the task's message has a non-zero what; pathFiles is the list the task
     * put in msg.obj.
     */
    public interface CopyMoveListener {
        void copyMoveEvent(boolean success, ArrayList<String> pathFiles);
    }

    public CopyMoveAdapter(AppCompatActivity activity, String action, ArrayList<String> paths, CopyMoveListener copyMoveListener) {
        this.activity = activity;
        this.action = action;
        this.paths = paths;
        this.copyMoveListener = copyMoveListener;

        // Copying into a new list lets the favorites entry be removed without changing the
        // fragment's list; albums added to that list later are not shown here.
        collectionAlbumModels = new ArrayList<>(CollectionsFragment.collectionAlbumModelArrayList);
        // The favorites pseudo-album cannot be a copy/move target
        if (!collectionAlbumModels.isEmpty() && collectionAlbumModels.get(0).getParentFile().equals(new File("Favorite")))
            collectionAlbumModels.remove(0);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false applies the row's layout_* attributes while
        // leaving the RecyclerView to attach the view itself.
        View view = LayoutInflater.from(activity).inflate(R.layout.copy_move_to_folder_item, parent, false);
        return new MyViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        // getFiles() may be null or empty; then no thumbnail request is made and the holder shows
        // the placeholder instead of a recycled row's image.
        List<File> fileList = collectionAlbumModels.get(position).getFiles();

        // The album's first file serves as its cover thumbnail.
        if (fileList != null && fileList.size() != 0) {
            Glide.with(activity)
                    .load(fileList.get(0))
                    .thumbnail(0.5f)
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.placeholder))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            holder.imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.placeholder));
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .override(300, 300)
                    .into(holder.imageView);
        } else {
            // Clearing cancels a load still pending from the recycled row, so it cannot later
            // replace the placeholder with another album's cover.
            Glide.with(activity).clear(holder.imageView);
            holder.imageView.setImageResource(R.drawable.placeholder);
        }

        holder.folderName.setText(collectionAlbumModels.get(position).getParentFile().getName());
        // A null file list counts as zero items.
        int fileCount = fileList != null ? fileList.size() : 0;
        // The quantity selects the plural form and is also formatted into the text, so 1 gives the
        // singular string and 5 the plural one.
        holder.folderCount.setText(activity.getResources().getQuantityString(R.plurals.items, fileCount, fileCount));

        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("StaticFieldLeak")
            @Override
            public void onClick(View v) {
                if (action.equalsIgnoreCase("copy")) {
                    File folderFile = collectionAlbumModels.get(position).getParentFile();

                    // With no Looper given, the Handler binds to the current thread's looper;
                    // onClick runs on the main thread, so the listener is called there too.
                    Handler mHandler = new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(@NonNull Message msg) {
                            // Any non-zero what counts as success and 0 as failure; msg.obj is
                            // cast unchecked to a list of path strings.
                            if (msg.what != 0) {
                                copyMoveListener.copyMoveEvent(true, (ArrayList<String>) msg.obj);
                            } else {
                                copyMoveListener.copyMoveEvent(false, (ArrayList<String>) msg.obj);
                            }
                            // Returning false lets Handler.handleMessage run afterwards as well.
                            return false;
                        }
                    });
                    // The thread-pool executor runs the task in parallel instead of queuing it
                    // behind other AsyncTasks on the serial default.
                    new CopyTask(activity, paths, mHandler, folderFile.toString()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else if (action.equalsIgnoreCase("move")) {
                    // The same flow as copy, except MoveTask does the work.
                    File folderFile = collectionAlbumModels.get(position).getParentFile();

                    Handler mHandler = new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(@NonNull Message msg) {
                            if (msg.what != 0) {
                                copyMoveListener.copyMoveEvent(true, (ArrayList<String>) msg.obj);
                            } else {
                                copyMoveListener.copyMoveEvent(false, (ArrayList<String>) msg.obj);
                            }
                            return false;
                        }
                    });
                    new MoveTask(activity, paths, mHandler, folderFile.toString()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts the filtered copy, so the favorites entry, if removed, is not included.
        return collectionAlbumModels.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout mainLayout;
        ImageView imageView;
        TextView folderName;
        TextView folderCount;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            mainLayout = itemView.findViewById(R.id.mainLayout);
            imageView = itemView.findViewById(R.id.thumb);
            folderName = itemView.findViewById(R.id.folderName);
            folderCount = itemView.findViewById(R.id.folderCount);
        }
    }
}
