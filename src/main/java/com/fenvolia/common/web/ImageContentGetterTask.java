package com.fenvolia.common.web;

import android.content.Context;
import android.net.Uri;

import com.fenvolia.common.CallbackCallable;
import com.fenvolia.common.CallbackCallableArgs;
import com.fenvolia.common.CallbackTask;

/**
 * Waits for ImageManager.getCacheImageContent's callback: a content Uri other apps can read for
 * the image cached under fileName, or null.
 */
public class ImageContentGetterTask extends CallbackTask<ImageContentGetterTask.ImageGetterArguments, Void, Uri, ImageContentGetterTask.ImageGetter> {

    public ImageContentGetterTask(ImageGetter imageGetter) {
        super(imageGetter);
    }

    public static class ImageGetterArguments extends CallbackCallableArgs {
        public Context context;
        public String url;
        public String fileName;
    }

    public static class ImageGetter extends CallbackCallable<ImageGetterArguments, Void, Uri> {

        public ImageGetter(ImageGetterArguments args) {
            super(args);
        }

        @Override
        protected boolean doOnStart(ImageGetterArguments args) {
            ImageManager.getCacheImageContent(args.context, args.url, args.fileName, this::setResult);
            return true;
        }
    }
}
