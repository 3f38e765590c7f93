/*
 * Picasso request handler for android.resource URIs. canHandleRequest accepts any request with
 * that scheme. load passes the whole URI string to ImageManager.getAndroidResourceBitmap, together
 * with the PackageManager taken from the context at construction, and reports the bitmap as loaded
 * from disk.
 */
package com.fenvolia.common.dialogs.list;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.fenvolia.common.web.ImageManager;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;

public class AndroidResourceRequestHandler extends RequestHandler {
    private PackageManager mPackageManager;

    public AndroidResourceRequestHandler(Context context) {
        this.mPackageManager = context.getPackageManager();
    }

    public boolean canHandleRequest(Request data) {
        return ContentResolver.SCHEME_ANDROID_RESOURCE.equals(data.uri.getScheme());
    }

    public Result load(Request request, int networkPolicy) throws IOException {
        Bitmap bitmap = null;
        // NameNotFoundException is rethrown as an IOException so that the load is reported as
        // failed.
        try {
            bitmap = ImageManager.getAndroidResourceBitmap(mPackageManager, request.uri.toString(),null,null);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IOException(e);
        }
        // The Result wraps whatever ImageManager returned. It is marked DISK because the image
        // comes from local package resources, not from the network.
        return new Result(bitmap, Picasso.LoadedFrom.DISK);
    }

}
