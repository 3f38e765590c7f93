package com.fenvolia.common.dialogs.list;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;

import com.fenvolia.common.iconpack.IconPackManager;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;

public class IconPackIconRequestHandler extends RequestHandler {

    private PackageManager mPackageManager;

    public IconPackIconRequestHandler(Context context) {
        this.mPackageManager = context.getPackageManager();
    }

    public static Uri getUri(String iconPackPackageName, String iconName) {
        Uri.Builder builder = new Uri.Builder();
        return builder.scheme("icon-pack").authority(iconPackPackageName).path(iconName).build();
    }

    @Override
    public boolean canHandleRequest(Request data) {
        return "icon-pack".equals(data.uri.getScheme());
    }

    /**
     * A missing icon is turned into an IOException so Picasso treats the request as failed; found
     * icons are reported as loaded from disk.
     */
    @Override
    public Result load(Request request, int networkPolicy) throws IOException {
        Bitmap drawable = IconPackManager.loadFromUri(request.uri);
        if (drawable == null)
            throw new IOException("No icon for " + request.uri);
        Picasso.LoadedFrom loadedFrom = Picasso.LoadedFrom.DISK;
        return new Result(drawable, loadedFrom);
    }
}
