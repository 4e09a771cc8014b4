/*
 * Plain stand-in for the crop editor of the uCrop library: it has no editing screen, it writes the
 * source image unchanged to the destination and returns RESULT_OK, as a crop the user confirmed at
 * once would.
 */
package com.yalantis.ucrop;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {
    static final String EXTRA_OUTPUT_URI = "com.yalantis.ucrop.OutputUri";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri destination = getIntent().getParcelableExtra(EXTRA_OUTPUT_URI);
        try (InputStream in = getContentResolver().openInputStream(getIntent().getData());
             OutputStream out = getContentResolver().openOutputStream(destination)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            setResult(RESULT_OK, getIntent());
        } catch (IOException e) {
            e.printStackTrace();
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
