/*
 * Gathers stateless helpers used across the app. They cover Base64 text for stored paths, file
 * name, extension, size and date text, and MIME lookup. They also tint menu icons, share through
 * chooser intents and show toasts.
 */
package com.ralsanor.photos.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Base64;
import android.view.MenuItem;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.ralsanor.photos.PhotosApplication;
import com.ralsanor.photos.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Utility {

    /**
     * Paths are stored in the database in this form; decodedString turns them back.
     */
    public static String encodedString(String text) {
        // NO_WRAP keeps the result on one line, and UTF-8 on both sides lets non-ASCII names come
        // back unchanged through decodedString.
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decodedString(String encoded) {
        return new String(Base64.decode(encoded, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }

    /**
     * The MIME type that the file's extension gives, such as "image/jpeg" or "video/mp4", or an
     * empty string when the extension is unknown.
     */
    public static String getMimeType(Context context, String path) {
        // The extension is lowercased first, so "A.JPG" is looked up as "jpg".
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getFileExtension(new File(path)).toLowerCase(Locale.ROOT));
        return type == null ? "" : type;
    }

    public static void menuItemIconTint(Activity activity, MenuItem item) {
        Drawable icon = item.getIcon();
        if (icon != null) {
            // mutate gives this item its own copy of the drawable state, so the tint does not
            // reach other users of the same icon resource.
            icon.mutate().setColorFilter(ContextCompat.getColor(activity, R.color.menuIconTint), PorterDuff.Mode.SRC_ATOP);
            item.setIcon(icon);
        }
    }

    public static void shareMultiple(List<String> paths, Activity activity, String title) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (String path : paths) {
            // The authority is the package name followed by the file_provider string. A path
            // outside the folders the provider is set up for makes getUriForFile throw
            // IllegalArgumentException.
            uris.add(FileProvider.getUriForFile(activity,
                    activity.getPackageName() + activity.getString(R.string.file_provider), new File(path)));
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("*/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        // Without this flag, the app picked in the chooser could not open the content URIs.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, title));
    }

    public static void shareApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.app_name)
                + ": https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        activity.startActivity(Intent.createChooser(intent, "Share app"));
    }

    public static void toastMassage(String message) {
        // Uses the context kept by PhotosApplication, which is set in its onCreate.
        toastMassage(PhotosApplication.getContext(), message);
    }

    public static void toastMassage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The name without its extension: "a.jpg" gives "a".
     */
    public static String getFileName(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a name that only starts with a dot whole, so ".nomedia" stays ".nomedia",
        // while "a.tar.gz" gives "a.tar".
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * The extension without the dot: "a.jpg" gives "jpg", a name without one gives "".
     */
    public static String getFileExtension(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // As in getFileName, a leading dot alone is no extension, and only the part after the last
        // dot counts: "a.tar.gz" gives "gz".
        return dot > 0 ? name.substring(dot + 1) : "";
    }

    /**
     * The same file with a leading dot taken off its name.
     */
    public static File removeDot(File file) {
        String name = file.getName();
        // Only builds the new File and renames nothing on disk: ".a.jpg" gives "a.jpg" in the same
        // folder.
        return name.startsWith(".") ? new File(file.getParentFile(), name.substring(1)) : file;
    }

    /**
     * A readable size such as "512 B" or "1.2 MB".
     */
    public static String getFileSize(File file) {
        double size = file.length();
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        int unit = 0;
        // Each pass divides by 1024, stopping at TB: 1,258,291 bytes give 1228.8 KB, then 1.2 MB.
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return unit == 0 ? (long) size + " B" : String.format(Locale.US, "%.1f %s", size, units[unit]);
    }

    public static String lastModified(File file) {
        return new SimpleDateFormat("dd MMM yyyy, hh:mm a").format(new Date(file.lastModified()));
    }

    /**
     * "m:ss", or "h:mm:ss" from an hour up.
     */
    public static String getDuration(long millis) {
        // Fractions of a second are dropped. 3,725,000 ms is 3725 s, which is 1 hour, 2 minutes
        // and 5 seconds, shown as "1:02:05"; 65,000 ms shows "1:05".
        long seconds = millis / 1000;
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        seconds = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }
}
