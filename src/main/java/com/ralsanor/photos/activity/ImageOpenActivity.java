/*
 * Shows the files in the shared static list imageFiles full screen in a swipeable pager, starting
 * at the "Index" extra, and runs single-file actions on the page at index: favorite, delete, crop,
 * share, wallpaper, slideshow, details, copy, move, hide and unhide. Background tasks report back
 * through Handlers whose message object is "DONE"; the activity then updates the list with addItem
 * or removeItem and calls the static FilesModificationOpenImage listener so the opening screen can
 * refresh. imageFiles must be filled and the listener registered before the activity starts, since
 * these paths read both without null checks. The title and options bars hide on their own and are
 * toggled by taps that arrive through onItemClick.
 */
package com.ralsanor.photos.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.ralsanor.photos.R;
import com.ralsanor.photos.adapter.FullImageViewPagerAdapter;
import com.ralsanor.photos.asynctasks.DeleteTask;
import com.ralsanor.photos.asynctasks.HideTask;
import com.ralsanor.photos.asynctasks.UnHideTask;
import com.ralsanor.photos.customview.OnItemClickListner;
import com.ralsanor.photos.database.DataBaseHandler;
import com.ralsanor.photos.model.CollectionImageModel;
import com.ralsanor.photos.model.PathPosModel;
import com.ralsanor.photos.utility.AdManager;
import com.ralsanor.photos.utility.ConstantsVar;
import com.ralsanor.photos.utility.Utility;
import com.ralsanor.photos.utility.ViewPagerCustomDuration;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public class ImageOpenActivity extends AppCompatActivity implements View.OnClickListener, OnItemClickListner {
    /**
     * The list that index points into; removeItem edits it directly, and every action reads the
     * current file as imageFiles.get(index).
     */
    public static List<File> imageFiles;
    /**
     * Static, so the opening screen can register it before this activity exists; it is called
     * after every change to a file or to the favorites.
     */
    private static FilesModificationOpenImage filesModification;
    private ViewPagerCustomDuration viewPager;
    private ImageView more, favorite;
    private DataBaseHandler dataBaseHandler;
    private LinearLayout optionsLayout;
    private RelativeLayout titleRelative;
    private ProgressBar progressBar;
    private TextView titleTextView;
    private boolean isHidden;
    private Activity activity;
    /**
     * True while the slideshow timer runs; while it is true, back only stops the slideshow and
     * stays on this screen.
     */
    private boolean isSlideShow = false;
    private Timer timer;
    /**
     * Destination of the crop started from editLayout, read again in onActivityResult once the
     * crop succeeds.
     */
    private File editFile;
    private FullImageViewPagerAdapter fullImageViewPagerAdapter;
    /**
     * These request codes tell copy results from move results; crop results arrive under
     * UCrop.REQUEST_CROP instead.
     */
    private int COPY_REQUEST = 100, MOVE_REQUEST = 101;
    /**
     * Position of the page shown. The page listener, the slideshow timer, the delete confirmation
     * and the copy result all update it.
     */
    private int index = 0;
    /**
     * Auto-hide for the controls: it hides the system bars at once and, 10 ms later, slides the
     * title bar up and the options bar down. It is posted 3 s after creation and again 5 s after a
     * tap shows the controls.
     */
    Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hideSystemUI();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    viewPager.setBackgroundColor(Color.BLACK);
                    hideLayout(titleRelative);
                    // The Y delta goes from 0 to the bar's own height, so the options bar slides
                    // down out of view; GONE is set only when the animation ends.
                    TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, optionsLayout.getHeight());
                    translateAnimation.setDuration(500);
                    translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            optionsLayout.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    optionsLayout.startAnimation(translateAnimation);
                }
            }, 10);
        }
    };
    /**
     * Favorite state of the page at index. showPageDetails reads it from the database, and the
     * favorite button flips it before the database write runs.
     */
    private boolean isFavorite = false;
    /**
     * One shared Handler, so that onItemClick can cancel a pending hideRunnable with
     * removeCallbacks before posting it again.
     */
    private Handler handler = new Handler();
    private String TAG = ImageOpenActivity.class.getCanonicalName() + " ";

    /**
     * Casts the caller to the listener type; a caller that doesn't implement
     * FilesModificationOpenImage throws ClassCastException here.
     */
    public static void initialInterface(Activity activity) {
        filesModification = (FilesModificationOpenImage) activity;
    }

    public static void setFileModification(FilesModificationOpenImage fileModification) {
        ImageOpenActivity.filesModification = fileModification;
    }

    /**
     * Enters immersive full screen. It swaps the force-not-fullscreen flag for FLAG_FULLSCREEN and
     * ORs hide-navigation into the existing visibility flags. From KitKat it also adds immersive
     * sticky, so a swipe shows the bars only for a while. It does nothing when there is no window.
     */
    private void hideSystemUI() {
        Window window = getWindow();
        if (window == null) {
            return;
        }

        window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        final View decorView = window.getDecorView();
        int systemUiVisibility = decorView.getSystemUiVisibility();
        int flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        systemUiVisibility |= flags;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            systemUiVisibility |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        decorView.setSystemUiVisibility(systemUiVisibility);
    }

    /**
     * Slides a bar up by its own height (negative Y) over 500 ms and sets it to GONE.
     */
    public void hideLayout(View view) {
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, -view.getHeight());
        translateAnimation.setDuration(500);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(translateAnimation);
        view.setVisibility(View.GONE);
    }

    @SuppressLint({"SetTextI18n", "ClickableViewAccessibility"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order of setup: read the extras, wire the views and listeners, schedule the auto-hide,
        // then build the adapter. MakeAdapter's onPostExecute runs later on the UI thread, after
        // onCreate has returned.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_images_open);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        activity = this;
        // The interstitial is shown only while MainActivity.isFirstAdsLoaded is false.
        if (!MainActivity.isFirstAdsLoaded) {
            AdManager.interstitialShow(1);
        }
        dataBaseHandler = new DataBaseHandler(this);
        // parse the passed parameters (position and mode)

        index = getIntent().getIntExtra("Index", 0);
        // In hidden mode the favorite button is removed, and a finished unhide drops the page
        // instead of adding one.
        isHidden = getIntent().getBooleanExtra("isHidden", false);

        titleRelative = findViewById(R.id.titleRelative);
        optionsLayout = findViewById(R.id.optionsLayout);
        titleTextView = findViewById(R.id.titleTextView);
        viewPager = findViewById(R.id.viewPager);
        // Clears any child views before the adapter is attached.
        viewPager.removeAllViews();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // Stores the new position first, because showPageDetails reads the title and
                // favorite for imageFiles.get(index).
                index = i;
                showPageDetails();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // A drag started by the user stops the slideshow.
                if (state == ViewPager.SCROLL_STATE_DRAGGING)
                    slideShow(false);
            }
        });
        ImageView backImageView = findViewById(R.id.iv_backpress);
        backImageView.setOnClickListener(this);
        progressBar = findViewById(R.id.progressBar);
        favorite = findViewById(R.id.iv_favorite);

        if (isHidden) {
            favorite.setVisibility(View.GONE);
        }

        favorite.setOnClickListener(this);

        more = findViewById(R.id.iv_more);
        more.setOnClickListener(this);

        LinearLayout deleteLayout;
        LinearLayout editLayout = findViewById(R.id.editLayout);
        editLayout.setOnClickListener(this);
        deleteLayout = findViewById(R.id.deleteLayout);
        deleteLayout.setOnClickListener(this);

        LinearLayout shareImage = findViewById(R.id.shareLayout);
        shareImage.setOnClickListener(this);

        // The controls hide on their own 3 s after opening unless a tap reschedules or cancels
        // this.
        handler.postDelayed(hideRunnable, 3000);
        // MakeAdapter does nothing in the background; it is used only to build the adapter in
        // onPostExecute on the UI thread.
        new MakeAdapter().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Title and favorite state follow the page at index; the database lookup runs on the UI
     * thread at each page change, and after the list changes under the page shown.
     */
    private void showPageDetails() {
        titleTextView.setText(Utility.getFileName(imageFiles.get(index)));
        isFavorite = dataBaseHandler.isFavorite(imageFiles.get(index).toString());
        settingFavorite();
    }

    /**
     * Shows the filled or empty heart according to isFavorite; if loading the drawable throws, the
     * error is printed and the icon stays as it was.
     */
    private void settingFavorite() {
        try {
            if (isFavorite) {
                favorite.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite));
            } else {
                favorite.setImageDrawable(getResources().getDrawable(R.drawable.ic_unfavorite));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes one favorite change off the UI thread. It takes the new state and the path when the
     * click happens, so swiping to another page before it runs cannot change which file is
     * written.
     */
    @SuppressLint("StaticFieldLeak")
    class FavoriteAddRemoveTask extends AsyncTask<Void, Void, Void> {

        boolean isFavorite;
        String currentPath;

        public FavoriteAddRemoveTask(boolean isFavorite, String currentPath) {
            this.isFavorite = isFavorite;
            this.currentPath = currentPath;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (isFavorite) {
                dataBaseHandler.addFavorite(currentPath);
            } else {
                dataBaseHandler.removeFavorite(currentPath);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The listener is notified only after the database write is done, so the opener reads
            // the new state.
            filesModification.onDataChangeImageOpen();
        }
    }

    /**
     * Passing true starts the slideshow and false stops it; the argument is also stored as
     * isSlideShow. The timer fires first after 500 ms and then every 3000 ms on its own thread, so
     * each step is moved to the UI thread. Example with 5 files at index 3: the next step goes to
     * page 4 with slow scrolling; the step after that makes index 5, which equals the size, so it
     * resets to 0, stops, and jumps to page 0 without animation.
     */
    private void slideShow(boolean stop) {
        isSlideShow = stop;
        if (stop) {
            // A running timer is cancelled first, so choosing slide show twice still advances
            // one page per step.
            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            index += 1;
                            // When the slideshow steps past the last page it wraps index to 0,
                            // stops, and takes the pager back to the first page with it.
                            if(index == imageFiles.size()){
                                index = 0;
                                slideShow(false);
                                viewPager.setCurrentItem(index, false);
                            }else {
                                // Factor 10 slows the page change for the slideshow; stopping sets
                                // it back to 1.
                                viewPager.setScrollDurationFactor(10);
                                viewPager.setCurrentItem(index,true);
                            }
                        }
                    });
                }
            }, 500, 3000);
        } else {
            // Stopping with no timer running changes nothing, not even the scroll factor.
            if (timer != null) {
                timer.cancel();
                timer = null;
                viewPager.setScrollDurationFactor(1);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Sends each button to its action by view id. Every action works on the file at the
        // current index.
        switch (view.getId()) {

            case R.id.iv_favorite: {
                try {
                    // The path is read before the toggle so the task writes to the file shown when
                    // the button was pressed.
                    String currentPath = imageFiles.get(index).toString();
                    // The icon changes at once; the database write follows in
                    // FavoriteAddRemoveTask.
                    isFavorite = !isFavorite;
                    settingFavorite();
                    new FavoriteAddRemoveTask(isFavorite, currentPath).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case R.id.deleteLayout: {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("Warning !");
                builder.setMessage(
                        activity.getResources().getQuantityString(R.plurals.delete_msg_files, 1, 1));
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // This Handler is created in the dialog callback on the UI thread, so
                        // handleMessage runs there and can change the list and the views.
                        Handler messageHandler = new Handler(new Handler.Callback() {
                            @Override
                            public boolean handleMessage(@NonNull Message msg) {
                                if (msg.obj.equals("DONE")) {
                                    removeItem();
                                    filesModification.onDataChangeImageOpen();
                                    // When the last file is deleted, the viewer closes through
                                    // onBackPressed.
                                    if (imageFiles.size() == 0) {
                                        onBackPressed();
                                    }
                                }
                                return false;
                            }
                        });
                        // The position is read again from the pager when Yes is pressed, because
                        // the page may have changed while the dialog was open.
                        index = viewPager.getCurrentItem();
                        List<PathPosModel> filesToDelete = new ArrayList<>();
                        PathPosModel pathPosModel = new PathPosModel();
                        pathPosModel.setPosition(index);
                        pathPosModel.setPath(imageFiles.get(index).toString());
                        filesToDelete.add(pathPosModel);
                        new DeleteTask(activity, filesToDelete, messageHandler)
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
                builder.show();
                break;
            }
            case R.id.editLayout: {
                // GIFs are refused by extension and videos by MIME type. Other files are cropped
                // into a new file at the root of external storage, named with the current
                // milliseconds and the source's extension.
                if (imageFiles.get(index).toString().toLowerCase().endsWith(".gif")) {
                    Utility.toastMassage("GIF not edit in this gallery right now !");
                } else {
                    if (Utility.getMimeType(activity, imageFiles.get(index).toString()).contains("video")) {
                        Utility.toastMassage("Video not edit in this gallery right now !");
                    } else {
                        editFile = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + "." + Utility.getFileExtension(imageFiles.get(index)));
                        // UCrop sends its result to onActivityResult under UCrop.REQUEST_CROP.
                        UCrop.of(Uri.fromFile(imageFiles.get(index)), Uri.fromFile(editFile))
                                .start(this);
                    }

                }
                break;
            }
            case R.id.shareLayout: {
                // The shared list always holds one path, so the plural message is built for a
                // quantity of 1.
                List<String> pathList = new ArrayList<>();
                pathList.add(
                        imageFiles.get(index).toString());
                Utility.shareMultiple(pathList, activity,
                        getResources().getQuantityString(R.plurals.share_msg, pathList.size(),
                                pathList.size()));
                break;
            }
            case R.id.iv_more: {
                // Builds the overflow menu for the current file; its actions are handled in the
                // listener below.
                PopupMenu popupMenu = new PopupMenu(activity, more);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.setAsBackground: {
                                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                builder.setTitle("Information");
                                builder.setMessage("Are you sure you want to set image as wallpaper ?");
                                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // Only a Yes answer starts the wallpaper task; No just
                                        // closes the dialog.
                                        new SetWallpaperTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    }
                                });

                                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                    }
                                });
                                builder.show();
                                break;
                            }
                            case R.id.slideShow: {
                                slideShow(true);
                                break;
                            }
                            case R.id.detail: {
                                final Dialog dialog = new Dialog(activity);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                // Inflated with no parent, then given full width and wrap-content
                                // height through the dialog window.
                                View view = activity.getLayoutInflater().inflate(R.layout.dialog_detail, null);
                                Objects.requireNonNull(dialog.getWindow()).setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                                        WindowManager.LayoutParams.WRAP_CONTENT);
                                dialog.setContentView(view);
                                (dialog.findViewById(R.id.close_iv)).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();
                                    }
                                });
                                // Shows the name through Utility.removeDot, plus the size, the
                                // parent folder and the last-modified time of the current file.
                                File file = new File(imageFiles.get(index).toString());
                                ((TextView) dialog.findViewById(R.id.name_tv))
                                        .setText(Utility.removeDot(file).getName());
                                ((TextView) dialog.findViewById(R.id.size_tv)).setText(Utility.getFileSize(file));
                                ((TextView) dialog.findViewById(R.id.location_tv)).setText(file.getParent());
                                ((TextView) dialog.findViewById(R.id.modified_tv)).setText(Utility.lastModified(file));
                                dialog.show();
                                break;
                            }
                            case R.id.copyTo: {
                                ArrayList<String> filespath = new ArrayList<>();
                                filespath.add(imageFiles.get(index).toString());
                                // MoveCopyActivity receives the action name and a one-path list;
                                // its result comes back under COPY_REQUEST.
                                Intent i = new Intent(activity, MoveCopyActivity.class);
                                i.putExtra("copy_move_action", "Copy");
                                i.putStringArrayListExtra("files", filespath);
                                startActivityForResult(i, COPY_REQUEST);
                                break;
                            }
                            case R.id.moveTo: {
                                ArrayList<String> filespath = new ArrayList<>();
                                filespath.add(imageFiles.get(index).toString());
                                // Same as copy, but the action is "Move" and the result comes back
                                // under MOVE_REQUEST.
                                Intent i = new Intent(activity, MoveCopyActivity.class);
                                i.putExtra("copy_move_action", "Move");
                                i.putStringArrayListExtra("files", filespath);
                                startActivityForResult(i, MOVE_REQUEST);
                                break;
                            }
                            case R.id.hideUnhide: {
                                // Unhide or hide is chosen by whether the path contains
                                // ConstantsVar.MY_HIDDEN_DIR, the same test that sets the menu
                                // title below.
                                if (imageFiles.get(index).toString().contains(ConstantsVar.MY_HIDDEN_DIR)){
                                    ArrayList<PathPosModel> files = new ArrayList<>();
                                    PathPosModel pathPosModel = new PathPosModel();
                                    pathPosModel.setPosition(index);
                                    pathPosModel.setPath(imageFiles.get(index).getPath());
                                    files.add(pathPosModel);

                                    Handler handler = new Handler(new Handler.Callback() {
                                        @Override
                                        public boolean handleMessage(@NonNull Message msg) {
                                            if (msg.obj.equals("DONE")) {
                                                // In hidden mode the unhidden file leaves this list.
                                                // Otherwise the file at the path that
                                                // dataBaseHandler.getOldPath returns for the current
                                                // entry is inserted at the current position. That
                                                // lookup runs after UnHideTask has reported "DONE".
                                                if(isHidden){
                                                    removeItem();
                                                }else {
                                                    addItem(new File(dataBaseHandler.getOldPath(imageFiles.get(index).toString())), index);
                                                }
                                                filesModification.onDataChangeImageOpen();

                                                if (imageFiles.size() == 0){
                                                    onBackPressed();
                                                }
                                            }
                                            return false;
                                        }
                                    });
                                    new UnHideTask(activity, files, handler).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }else {

                                    ArrayList<PathPosModel> files = new ArrayList<>();
                                    PathPosModel pathPosModel = new PathPosModel();
                                    pathPosModel.setPosition(index);
                                    pathPosModel.setPath(imageFiles.get(index).toString());
                                    files.add(pathPosModel);

                                    Handler handler = new Handler(new Handler.Callback() {
                                        @Override
                                        public boolean handleMessage(@NonNull Message msg) {
                                            if (msg.obj.equals("DONE")) {
                                                // A hidden file always leaves this list, and the
                                                // viewer closes if none are left.
                                                removeItem();
                                                filesModification.onDataChangeImageOpen();
                                                if (imageFiles.size() == 0){
                                                    onBackPressed();
                                                }
                                            }
                                            return false;
                                        }
                                    });
                                    new HideTask(activity, files, handler).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                                }
                                break;
                            }
                        }
                        return false;
                    }
                });
                popupMenu.getMenuInflater().inflate(R.menu.popup_more, popupMenu.getMenu());
                // Fixed menu positions from popup_more: the first item is shown only when the MIME
                // type contains "image", and the fourth is titled Hide or Unhide. Reordering that
                // menu would change which items these lines touch.
                MenuItem item = popupMenu.getMenu().getItem(0);
                if (Utility.getMimeType(activity, imageFiles.get(index).toString()).contains("image")) {
                    item.setVisible(true);
                } else {
                    item.setVisible(false);
                }

                MenuItem hideUnhideMenu = popupMenu.getMenu().getItem(3);
                if (imageFiles.get(index).toString().contains(ConstantsVar.MY_HIDDEN_DIR)){
                    hideUnhideMenu.setTitle("Unhide");
                }else {
                    hideUnhideMenu.setTitle("Hide");
                }

                popupMenu.show();
                break;
            }
            case R.id.iv_backpress: {
                onBackPressed();
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored. A successful result is passed on unchanged to
        // whoever started this activity.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            if (requestCode == UCrop.REQUEST_CROP) {
                // Registers the cropped file in MediaStore with its path and the current time as
                // DATE_TAKEN. It then inserts it at the current position in the pager and at the
                // front of MainActivity.filesPath.
                ContentValues v = new ContentValues();
                v.put(MediaStore.Images.Media.DATA, editFile.toString());
                v.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
                ImageOpenActivity.this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
                addItem(editFile, index);
                CollectionImageModel collectionImageModel = new CollectionImageModel();
                collectionImageModel.setImage(true);
                collectionImageModel.setFile(editFile);
                MainActivity.filesPath.add(0, collectionImageModel);
                filesModification.onDataChangeImageOpen();
            } else {
                try {
                    // Any exception here, such as a null data Intent or list, is printed and the
                    // list is left as it was.
                    ArrayList<String> list = data.getStringArrayListExtra("destinations");
                    // Each copy is inserted at position 0, so the shown image moves one slot up
                    // each time. Example: index 2 and two copies make index 4, and the pager is
                    // set to page 4 without animation.
                    if (requestCode == COPY_REQUEST) {
                        // Each copy is put at position 0, ahead of the current page, so index
                        // moves up by one per copy and the pager follows it, keeping the same
                        // image shown and selected.
                        for (String path: list) {
                            index += 1;
                            addItem(new File(path),0);
                        }
                        viewPager.setCurrentItem(index, false);
                    }else if(requestCode == MOVE_REQUEST){
                        // A moved file leaves its slot at index, and the destination path is
                        // inserted at the front of the list.
                        removeItem();
                        addItem(new File(list.get(0)),0);
                    }
                    // Copy and move both notify the listener after the list has been updated.
                    filesModification.onDataChangeImageOpen();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    @Override
    public void onBackPressed() {
        // Back stops a running slideshow first; only a second press leaves the screen.
        if (isSlideShow){
            slideShow(false);
        }else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The timer is stopped so pages don't change while the screen is not in the foreground.
        slideShow(false);
    }

    /**
     * Makes the title bar visible and slides it down from above over 500 ms; fill-after keeps it
     * at its final place.
     */
    private void showTopLayout() {
        titleRelative.setVisibility(View.VISIBLE);
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, -titleRelative.getHeight(), 0);
        translateAnimation.setDuration(500);
        translateAnimation.setFillAfter(true);
        titleRelative.startAnimation(translateAnimation);
    }

    /**
     * A tap delivered with a file only stops the slideshow.
     */
    @Override
    public void onItemClick(File file) {
        slideShow(false);
    }

    /**
     * Any tap stops the slideshow and toggles the controls 10 ms later. Showing them slides both
     * bars in and moves the auto-hide to 5 s after this tap. Hiding them enters full screen at
     * once, slides both bars out, and cancels the pending auto-hide.
     */
    @Override
    public void onItemClick(int pos) {
        slideShow(false);
        if (optionsLayout.getVisibility() != View.VISIBLE) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    viewPager.setBackgroundColor(Color.BLACK);
                    showTopLayout();
                    optionsLayout.setVisibility(View.VISIBLE);
                    TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, optionsLayout.getHeight(), 0);
                    translateAnimation.setDuration(500);
                    optionsLayout.startAnimation(translateAnimation);
                    handler.removeCallbacks(hideRunnable);
                    handler.postDelayed(hideRunnable, 5000);
                }
            }, 10);
        } else {
            hideSystemUI();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    viewPager.setBackgroundColor(Color.BLACK);
                    hideLayout(titleRelative);
                    TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, optionsLayout.getHeight());
                    translateAnimation.setDuration(500);
                    translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            optionsLayout.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    optionsLayout.startAnimation(translateAnimation);
                    handler.removeCallbacks(hideRunnable);
                }
            }, 10);
        }

    }

    /**
     * The adapter inserts the file at the given position; the title and favorite are then
     * refreshed for whatever file is now at index.
     */
    private void addItem(File file, int position){
        fullImageViewPagerAdapter.addView(file,position);
        showPageDetails();
    }

    /**
     * Removes the current file. The file that followed it takes its slot at index, so the details
     * refresh shows that file; with an empty list there is nothing to show.
     */
    private void removeItem(){
        imageFiles.remove(index);
        fullImageViewPagerAdapter.notifyDataSetChanged();
        if (imageFiles.size() > 0) {
            showPageDetails();
        }
    }

    /**
     * Implemented by the screen that opens this viewer, so it can reload its own data after a
     * change made here.
     */
    public interface FilesModificationOpenImage {
        void onDataChangeImageOpen();
    }

    /**
     * Sets the current file as wallpaper behind a progress dialog that can't be cancelled. index
     * is read when doInBackground runs, and the whole file is decoded into one bitmap. Status
     * "DONE" means success; an IOException turns it into an empty string and shows the failure
     * toast.
     */
    @SuppressLint("StaticFieldLeak")
    private class SetWallpaperTask extends AsyncTask<Void, Void, String> {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(activity);
            progressDialog.setTitle("Setting Wallpaper");
            progressDialog.setMessage("Please wait");
            progressDialog.setCancelable(false);
            try {
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(Void... voids) {
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(getApplicationContext());
            String status = "DONE";
            try {
                wallpaperManager.setBitmap(BitmapFactory.decodeFile(imageFiles.get(index).toString()));
            } catch (IOException e) {
                e.printStackTrace();
                status = "";
            }
            return status;
        }

        @Override
        protected void onPostExecute(String status) {
            super.onPostExecute(status);
            progressDialog.dismiss();
            if (status.equalsIgnoreCase("DONE")) {
                Utility.toastMassage("Wallpaper successfully set");
            } else {
                Utility.toastMassage("Wallpaper failed to set !!!");
            }
        }
    }

    /**
     * Builds the pager adapter on the UI thread. With a non-empty list it selects index, keeps
     * three pages on each side of the current one loaded, and shows the title and favorite; an
     * empty list hides the pager. The progress bar is hidden in both cases.
     */
    @SuppressLint("StaticFieldLeak")
    private class MakeAdapter extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            viewPager.removeAllViews();
            fullImageViewPagerAdapter = new FullImageViewPagerAdapter(activity, ImageOpenActivity.this);
            viewPager.setAdapter(fullImageViewPagerAdapter);
            if (imageFiles.size() > 0) {
                // The pager is moved to the start index before the title and favorite are set, so
                // the first page shown and its details match.
                viewPager.setCurrentItem(index);
                titleTextView.setText(Utility.removeDot(imageFiles.get(index)).getName());
                viewPager.setVisibility(View.VISIBLE);
                viewPager.setOffscreenPageLimit(3);
                isFavorite = dataBaseHandler.isFavorite(imageFiles.get(index).toString());
                settingFavorite();
            } else {
                viewPager.setVisibility(View.GONE);
            }
            progressBar.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return null;
        }
    }
}
