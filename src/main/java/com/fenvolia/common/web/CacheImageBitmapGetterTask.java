package com.fenvolia.common.web;

import android.content.Context;
import android.graphics.Bitmap;

import com.fenvolia.common.CallbackCallable;
import com.fenvolia.common.CallbackCallableArgs;
import com.fenvolia.common.CallbackTask;

/**
 * Waits for ImageManager.getCacheImageBitmap's callback: the image cached in the file fileName
 * (downloaded from url first when missing or when forceDownload is set), read as a bitmap.
 */
public class CacheImageBitmapGetterTask extends CallbackTask<CacheImageBitmapGetterTask.ImageGetterArguments, Void, Bitmap, CacheImageBitmapGetterTask.ImageGetter> {

    public CacheImageBitmapGetterTask(ImageGetter imageGetter) {
        super(imageGetter);
    }

    public static class ImageGetterArguments extends CallbackCallableArgs {
        public Context context;
        public String url;
        public String fileName;
        public boolean forceDownload;
        public Integer width;
        public Integer height;
    }

    public static class ImageGetter extends CallbackCallable<ImageGetterArguments, Void, Bitmap> {

        public ImageGetter(ImageGetterArguments args) {
            super(args);
        }

        @Override
        protected boolean doOnStart(ImageGetterArguments args) {
            ImageManager.getCacheImageBitmap(args.context, args.url, args.fileName, this::setResult, args.forceDownload, args.width, args.height);
            return true;
        }
    }
}
