/*
 * Picasso request handler for a custom "app-icon" URI scheme. getUri wraps a package name into
 * such a URI. load reads the package name back out of the URI and asks ImageManager for that
 * package's icon, using the PackageManager captured at construction.
 */
package com.fenvolia.common.dialogs.list;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;

import com.fenvolia.common.web.ImageManager;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;

public class AppIconRequestHandler extends RequestHandler {
    private PackageManager mPackageManager;

    public AppIconRequestHandler(Context context) {
        this.mPackageManager = context.getPackageManager();
    }

    public static Uri getUri(String app)
    {
        // Example: getUri("com.example.app") gives app-icon:com.example.app, and load takes its
        // scheme-specific part, com.example.app, as the package name.
        return Uri.fromParts("app-icon", app, null);
    }

    public boolean canHandleRequest(Request data) {
        return "app-icon".equals(data.uri.getScheme());
    }

    public Result load(Request request, int networkPolicy) throws IOException {
        String appPck = request.uri.getSchemeSpecificPart();
        Bitmap bitmap =  ImageManager.getAppIcon(mPackageManager,appPck,null,null);
        // A missing icon is turned into an IOException, so Picasso treats the load as failed
        // instead of receiving a null bitmap.
        if (bitmap == null)
            throw new IOException("No icon for " + appPck);
        return new Result(bitmap, Picasso.LoadedFrom.DISK);
    }

}
