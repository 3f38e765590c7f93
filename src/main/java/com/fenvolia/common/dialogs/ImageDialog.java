/*
 * Activity that shows one image and closes on a tap. The static show starts it with the image URL
 * and a unique string as extras. onCreate finishes at once if either extra is missing. Otherwise
 * it asks ImageManager to load the image into the ImageView, using "imageDialog" plus the unique
 * string as the cache key.
 */
package com.fenvolia.common.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.fenvolia.common.R;
import com.fenvolia.common.web.ImageManager;

public class ImageDialog extends Activity{


    private static String EXTRA_IMAGE_URL = "com.example.dialog.EXTRA_IMAGE_URL";
    private static String EXTRA_UNIQUE_STRING = "com.example.dialog.EXTRA_UNIQUE_STRING";
    private ImageView mDialog;

    public static void show(Context context, String imageUrl, String uniqueString){
        Intent intent = new Intent(context, ImageDialog.class);
        intent.putExtra(EXTRA_IMAGE_URL, imageUrl);
        intent.putExtra(EXTRA_UNIQUE_STRING, uniqueString);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_dialog);

        final String imageUrl = getIntent().getStringExtra(EXTRA_IMAGE_URL);
        String uniqueString = getIntent().getStringExtra(EXTRA_UNIQUE_STRING);
        // Both extras are required; without them there is nothing to load or key the cache on.
        if (imageUrl == null || uniqueString == null){
            finish();
            return;
        }
        mDialog = (ImageView) findViewById(R.id.imageViewDialog);
        mDialog.setClickable(true);
        // The same uniqueString maps to the same cache key across calls.
        ImageManager.getCacheImage(this, imageUrl, "imageDialog" + uniqueString, mDialog);
        mDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
