package com.fenvolia.common.web;

import android.content.Context;
import android.graphics.Bitmap;

import com.fenvolia.common.CallbackCallable;
import com.fenvolia.common.CallbackCallableArgs;
import com.fenvolia.common.CallbackTask;

/**
 * Waits for ImageManager.getImage's callback, so a background thread can load an image (web,
 * resource, app icon, icon pack icon or file) and get the bitmap back directly.
 */
public class ImageGetterTask extends CallbackTask<ImageGetterTask.ImageGetterArguments, Void, Bitmap, ImageGetterTask.ImageGetter> {

    public ImageGetterTask(ImageGetter imageGetter) {
        super(imageGetter);
    }

    /**
     * width and height may be null to keep the image's own size. useCache lets a web URL answer
     * with the last image downloaded from it.
     */
    public static class ImageGetterArguments extends CallbackCallableArgs {
        public Context context;
        public String url;
        public Integer width;
        public Integer height;
        public boolean useCache;
    }

    public static class ImageGetter extends CallbackCallable<ImageGetterArguments, Void, Bitmap> {

        public ImageGetter(ImageGetterArguments args) {
            super(args);
        }

        @Override
        protected boolean doOnStart(ImageGetterArguments args) {
            ImageManager.getImage(args.context, args.url, this::setResult, args.width, args.height, args.useCache);
            return true;
        }
    }
}
