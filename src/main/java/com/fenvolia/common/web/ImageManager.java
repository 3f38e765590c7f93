/*
 * Loads, caches, transforms and encodes bitmaps for an Android app. Image URLs are sorted by
 * FileImage into web downloads, other-package drawable resources, app icons, icon-pack icons, and
 * other URIs loaded through Picasso or a stream. Results come back through Action callbacks or
 * through blocking task getters. Cached web downloads are written to a file named by a caller id,
 * and urlsDownloaded, a static list that is always locked on itself, holds URLs whose download has
 * started so that a repeat request for a still-missing file gets null. Other helpers convert
 * between drawables, bitmaps, bytes, Base64 and files, and resize, invert, tint, circle-crop or
 * average bitmaps.
 */
package com.fenvolia.common.web;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Html;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import com.fenvolia.common.App;
import com.fenvolia.common.FileImage;
import com.fenvolia.common.R;
import com.fenvolia.common.UIHandler;
import com.fenvolia.common.Util;
import com.fenvolia.common.UtilFile;
import com.fenvolia.common.UtilScreen;
import com.fenvolia.common.action.Action;
import com.fenvolia.common.action.Func;
import com.fenvolia.common.action.Func2;
import com.fenvolia.common.dialogs.list.AndroidResourceRequestHandler;
import com.fenvolia.common.dialogs.list.AppIconRequestHandler;
import com.fenvolia.common.dialogs.list.IconPackIconRequestHandler;
import com.fenvolia.common.entities.IControlWithImageView;
import com.fenvolia.common.entities.IItemFromControlWithImageView;
import com.fenvolia.common.iconpack.IconPackManager;
import com.fenvolia.common8.Api;
import com.fenvolia.reactive.rx.util.UtilRx;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.apache.http.util.ByteArrayBuffer;

public class ImageManager {

	/**
	 * File name shared by every in-memory download, so each new download overwrites the one before
	 * it.
	 */
	private static final String LASTIMAGE = "lastimage";
	/**
	 * XOR with this flips the low 24 bits (red, green, blue) and leaves alpha alone, e.g.
	 * 0x80FF0000 ^ 0x00FFFFFF = 0x8000FFFF.
	 */
	private static final int RGB_MASK = 0x00FFFFFF;

    /**
     * URLs whose cached download was started and not cleared. Lookups and removals on this
     * ArrayList are linear, and every access in this class holds its monitor.
     */
    private static ArrayList<String> urlsDownloaded = new ArrayList<>();
    /**
     * The control and its ImageView are looked up when the path arrives, not when the call is
     * made, so the view current at that moment is used and a null control or view is skipped. The
     * whole file is decoded with no sampling.
     */
    public static void getCacheImage(Context context, String imageUrl, String id, IItemFromControlWithImageView itemFromControlWithImageView) {
	    getCacheImage(context, imageUrl, id, new Action<String>() {
            @Override
            public void run(String imagePath) {
                IControlWithImageView control = itemFromControlWithImageView.getControlWithImageView();
                if (control != null) {
                    ImageView imageView = control.getImageView();
                    if (imageView != null) {
                        imageView.setImageBitmap(BitmapFactory.decodeFile(imagePath));
                    }
                }
            }
        });
    }

    /**
     * Puts the size and text into the query exactly as given, e.g. size 200 gives chs=200.
     */
    public static String getQRCodeUrl(String text, int sizeForQRCode) {
        return "https://chart.googleapis.com/chart?chs=" + sizeForQRCode + "&cht=qr&chl=" + text;
    }

    /**
     * The QR image goes through the same id-keyed cache as any other URL passed to getCacheImage.
     */
    public static void getCacheQRCode(final Context context, String text, int sizeForQRCode, String id, final ImageView imageView) {
        getCacheImage(context, getQRCodeUrl(text, sizeForQRCode), id, imageView);
    }

    public static void getCacheImage(final Context context, String imageUrl, String id, final ImageView imageView) {
        getCacheImage(context, imageUrl, id, imageView, false);
    }

	/**
	 * With invert true, the decoded drawable is passed through invert(Drawable) before display.
	 * With false, the hook is null and the raw bitmap is set.
	 */
	public static void getCacheImage(final Context context, String imageUrl, String id, final ImageView imageView, boolean invert) {
	    Func2<Drawable, Drawable> actionToApplyOnDrawable = null;
	    if (invert) {
	        actionToApplyOnDrawable = new Func2<Drawable, Drawable>() {
                @Override
                public Drawable call(Drawable drawable) throws Exception {
                    return invert(drawable);
                }
            };
        }
	    getCacheImage(context, imageUrl, id, imageView, actionToApplyOnDrawable);
    }

    /**
     * A null path leaves the view unchanged. If the hook throws, the error goes to
     * Util.notifyException and nothing is set, because setImageDrawable sits after the call inside
     * the same try.
     */
    public static void getCacheImage(final Context context, String imageUrl, String id, final ImageView imageView, final Func2<Drawable, Drawable> actionToApplyOnDrawable){
        getCacheImage(context, imageUrl, id, new Action<String>() {
            @Override
            public void run(String s) {
                if (s != null){
                    Bitmap bitmap = BitmapFactory.decodeFile(s);
                    if (actionToApplyOnDrawable != null) {
                        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                        Drawable drawable1 = null;
                        try {
                            drawable1 = actionToApplyOnDrawable.call(drawable);
                            imageView.setImageDrawable(drawable1);
                        } catch (Exception e) {
                            Util.notifyException(context, e);
                        }
                    } else {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            }
        });
    }

    /**
     * Uses the BitmapBytesArgs defaults, which are PNG at quality 100.
     */
    public static byte[] getBitmapBytes(Bitmap bitmap) {
        return getBitmapBytes(bitmap, new BitmapBytesArgs());
    }

    /**
     * The caller must pass a non-null bitmap. Format and quality come from args.
     */
    public static byte[] getBitmapBytesNonNull(Bitmap bitmap, BitmapBytesArgs args) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        Bitmap bitmapToUse = bitmap.isRecycled() ? bitmap.copy(bitmap.getConfig(), true) : bitmap;
        bitmapToUse.compress(args.getCompressFormat(), args.getQuality(), stream);
        return stream.toByteArray();
    }

    /**
     * A null bitmap gives null instead of reaching the compress call.
     */
    public static byte[] getBitmapBytes(Bitmap bitmap, BitmapBytesArgs args) {
        if (bitmap==null) return null;
        return getBitmapBytesNonNull(bitmap, args);
    }

    /**
     * An existing file is returned untouched unless forceWriteIfExists is set. Missing parent
     * folders are created first, and the stream is closed in finally even if compress throws.
     */
    public static File getBitmapFile(Bitmap bitmap, BitmapFileArgs args) throws IOException {
        File file = new File(args.getFilePath());
        if (file.exists() && !args.isForceWriteIfExists()) {
            return file;
        }
        File parentFile = file.getParentFile();
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        OutputStream stream = null;
        try {
            stream = new BufferedOutputStream(new FileOutputStream(file));
            bitmap.compress(args.getCompressFormat(), args.getQuality(), stream);
        } finally {
            if (stream != null) {
                stream.close();
            }
        }
        return file;
    }

    public static Bitmap drawableToBitmap (Drawable drawable) {
        return drawableToBitmap(drawable, null, null);
    }

    /**
     * A BitmapDrawable returns its own bitmap and ignores w and h, so the caller shares that
     * bitmap. For other drawables, explicit w and h override the intrinsic size, and any value of
     * zero or less becomes 1. For example, a drawable reporting intrinsic -1 with no w or h
     * renders into a 1x1 bitmap.
     */
    public static Bitmap drawableToBitmap (Drawable drawable, Integer w, Integer h) {
        if (drawable == null) {
            return null;
        } else if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        int width = drawable.getIntrinsicWidth();
        width = w != null ? w : width;
        width = width > 0 ? width : 1;
        int height = drawable.getIntrinsicHeight();
        height = h != null ? h : height;
        height = height > 0 ? height : 1;

        Bitmap bitmap = createBitmap(width, height);
        Canvas canvas = new Canvas(bitmap);
        // Setting the bounds to the canvas size makes the drawable fill the new bitmap. The bounds
        // stay changed on the drawable afterwards.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());

        drawable.draw(canvas);
        return bitmap;
    }

    private static Bitmap createBitmap(int width, int height) {
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Each row turns a colour channel into 255 minus its value and keeps alpha, so red 200 becomes
     * 55. The filter is set on the drawable passed in, and that same instance is returned.
     */
    public static Drawable invert(Drawable drawable) {
        float[] mat = new float[]
                {
                        -1, 0, 0, 0, 255,
                        0, -1, 0, 0, 255,
                        0, 0, -1, 0, 255,
                        0, 0, 0, 1, 0
                };
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(mat);
        drawable.setColorFilter(filter);
        return drawable;
    }

    /**
     * Works on a mutable ARGB_8888 copy, so src is unchanged. All pixels are read into one array,
     * flipped, and written back in one call.
     */
    public static Bitmap invert(Bitmap src) {
        Bitmap bmOut = src.copy(Bitmap.Config.ARGB_8888, true);
        int height = bmOut.getHeight();
        int width = bmOut.getWidth();

        int pixel;

        // scan through all pixels
        int wxh = width * height;
        // One int per pixel, e.g. 1,000,000 ints (about 4 MB) for a 1000x1000 image, on top of the
        // copy.
        int[] pixels = new int[wxh];
        bmOut.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int r = 0; r < wxh; r++) {
            pixel = pixels[r];
            // flip the color channels, keeping alpha
            pixels[r] = pixel ^ RGB_MASK;
        }
        bmOut.setPixels(pixels, 0, width, 0, 0, width, height);
        return bmOut;
    }

    public static Bitmap getImage(final Context context, String imageUrl) {
	    return getImage(context, imageUrl, null, null);
    }

    /**
     * SRC_IN keeps each source pixel's alpha and replaces its colour with the given one, so a
     * white icon with soft edges comes out in that colour with the same edges. A null bitmap or
     * null colour returns the input as is.
     */
    public static Bitmap tintImage(Bitmap bitmap, Integer color) {
        if(bitmap == null || color == null){
            return bitmap;
        }
        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        Bitmap bitmapResult = createBitmap(bitmap.getWidth(), bitmap.getHeight());
        // Copying the density keeps the tinted bitmap drawing at the same size as the source.
        bitmapResult.setDensity(bitmap.getDensity());
        Canvas canvas = new Canvas(bitmapResult);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return bitmapResult;
    }

    public static Icon getIcon (Context context, String imageUrl) {
        return getIcon(context, imageUrl, null, null);
    }

    /**
     * The Icon class exists only from API 23, so older devices get null. The bitmap itself comes
     * from the blocking getImage.
     */
    public static Icon getIcon (Context context, String imageUrl, Integer width, Integer height) {
        if(Api.isBelow(23)){
            return null;
        }
        Bitmap bitmap = getImage(context, imageUrl, width, height);
        if(bitmap == null){
            return null;
        }
        return  Icon.createWithBitmap(bitmap);
    }

    public static Uri getImageLocalDataUri(Context context, String imageUrl) throws IOException {
        return getImageLocalDataUri(context, imageUrl, null, null);
    }

    /**
     * Blocks while the image loads. It then writes the bitmap into the cache folder under the
     * URL's hashCode, always overwriting because forceWriteIfExists is true and the icon-pack
     * folder is not used, and returns a content Uri for that file.
     */
    public static Uri getImageLocalDataUri (Context context, String imageUrl, Integer width, Integer height) throws IOException {
        Bitmap bitmap = getImage(context, imageUrl, width, height);
        if (bitmap == null) {
            return null;
        }
        String filePath = context.getCacheDir().getAbsolutePath() + "/" + imageUrl.hashCode();
        return Util.getContentUriForFile(getBitmapFile(bitmap, new BitmapFileArgs(filePath,false, true)));
    }

    public static Bitmap getImage(final Context context, String imageUrl, Integer width, Integer height) {
        return getImage(context, imageUrl, width, height, null);
    }

    public static Bitmap getImage(final Context context, String imageUrl, Integer width, Integer height, Integer timeOutMillis) {
        return getImage(context, imageUrl, width, height, timeOutMillis, true);
    }

    /**
     * Blocking load. An empty URL returns null at once, a null timeout becomes 60000 ms, and
     * useLastImage is passed on as the task's useCache flag. The result is whatever the task's
     * getNoExceptions returns.
     */
    public static Bitmap getImage(Context context, String imageUrl, Integer width, Integer height, Integer timeOutMillis, boolean useLastImage) {
        if (Util.isEmpty(imageUrl)) return null;

        if (timeOutMillis == null) timeOutMillis = 60000;

        ImageGetterTask.ImageGetterArguments imageGetterArguments = new ImageGetterTask.ImageGetterArguments();
        imageGetterArguments.context = context;
        imageGetterArguments.url = imageUrl;
        imageGetterArguments.width = width;
        imageGetterArguments.height = height;
        imageGetterArguments.useCache = useLastImage;
        imageGetterArguments.setTimeOutMillis(timeOutMillis);

        return new ImageGetterTask(new ImageGetterTask.ImageGetter(imageGetterArguments)).getNoExceptions();
    }

    public static void getImage(final Context context, String imageUrl, final ImageView imageView) {
        // The callback can arrive off the main thread, so setting the bitmap is always moved to
        // the main thread.
        getImage(context, imageUrl, (Action<Bitmap>) bitmap -> UtilRx.doOnMainThread(() -> imageView.setImageBitmap(bitmap)));
    }
    public static void getImage(Context context, String imageUrl, Action<Bitmap> callback) {
        getImage(context, imageUrl, callback, null, null);
    }

    public static void getImage(Context context, String imageUrl, Action<Bitmap> callback, Integer width, Integer height) {
        getImage(context, imageUrl, callback, width, height, true);
    }

    /**
     * Dispatches on the kind of URL. Web URLs go to an AsyncTask, whose callback runs in
     * onPostExecute. Resource, app-icon and icon-pack images load synchronously on the caller's
     * thread, and any exception turns into a null callback. Everything else is loaded as a URI. A
     * null URL calls back with null at once.
     */
    public static void getImage(Context context, String imageUrl, Action<Bitmap> callback, Integer width, Integer height, boolean useLastImage) {
        if (imageUrl != null) {
            FileImage fileImage = new FileImage(context, imageUrl);
            if (fileImage.isWeb()) {
                DownloadImageInMemoryTask img = new DownloadImageInMemoryTask(context, callback, width, height, useLastImage);
                img.execute(imageUrl);
            } else if (fileImage.isAndroidResource()) {
                try {
                    callback.run(getAndroidResourceBitmap(context, imageUrl, width, height));
                } catch (Exception e) {
                    callback.run(null);
                }
            } else if (fileImage.isAppIcon()) {
                try {
                    callback.run(getAppIcon(context, fileImage.getPath(), width, height));
                } catch (Exception e) {
                    callback.run(null);
                }
            } else if (fileImage.isIconPackIcon()) {
                try {
                    callback.run(getIconPackIcon(context, fileImage.getPath(), width, height));
                } catch (Exception e) {
                    callback.run(null);
                }
            } else {
                try {
                    final String finalImageUrl1 = imageUrl.startsWith("/") ? "file://" + imageUrl : imageUrl;
                    Func<Bitmap> doIt = new Func<Bitmap>() {
                        @Override
                        public Bitmap call() throws Exception {
                            // URLs containing '#' skip Picasso and are decoded straight from
                            // UtilFile's input stream. resize leaves the bitmap unchanged when
                            // width or height is null.
                            return resize(
                                    !finalImageUrl1.contains("#")
                                            ? getPicasso().load(Uri.parse(finalImageUrl1)).get()
                                            : BitmapFactory.decodeStream(UtilFile.getInputStreamFromFile(context, Uri.parse(finalImageUrl1)))
                                    , width, height);
                        }
                    };
                    // Picasso's synchronous get() must not run on the main thread. On the UI
                    // thread the load moves to a background thread and the result is posted back,
                    // so the callback still runs on the UI thread. Off the UI thread it runs
                    // inline and calls back on the same thread. In both cases a failure yields
                    // null.
                    if (Util.isUIThread()) {
                        UtilRx.doOnBackgroundThread(() -> {
                            Bitmap bitmap = null;
                            try {
                                bitmap = doIt.call();
                            } catch (Throwable e) {

                            }
                            final Bitmap finalBitmap = bitmap;
                            new UIHandler().post(() -> callback.run(finalBitmap));
                        });
                    } else {
                        Bitmap bitmap = null;
                        try {
                            bitmap = doIt.call();
                        } catch (Throwable e) {

                        }
                        callback.run(bitmap);
                    }
                } catch (Exception e) {
                    callback.run(null);
                }
            }
        } else {
            callback.run(null);
        }
    }

    /**
     * Resizes only when both dimensions are given. Otherwise the loaded bitmap is returned as is.
     */
    private static Bitmap getIconPackIcon(Context context, String imageUrl, Integer width, Integer height) throws IOException {
        Bitmap bitmap = IconPackManager.loadFromUri(imageUrl);
        if (width != null && height != null) {
            return resize(bitmap, width, height);
        }
        return bitmap;
    }

    public static Bitmap getAndroidResourceBitmap(Context context, String resourceId) throws PackageManager.NameNotFoundException {
        return getAndroidResourceBitmap(context, resourceId, null, null);
    }

    public static Bitmap getAndroidResourceBitmap(Context context, String resourceId, Integer width, Integer height) throws PackageManager.NameNotFoundException {
        return getAndroidResourceBitmap(context.getPackageManager(), resourceId, width, height);
    }

    public static Bitmap getAndroidResourceBitmap(PackageManager packageManager, String resourceId, Integer width, Integer height) throws PackageManager.NameNotFoundException {
        Uri uri = Uri.parse(resourceId);
        String packageName = uri.getAuthority();
        String resourceName = uri.getLastPathSegment();
        Resources resourcesForApplication = packageManager.getResourcesForApplication(packageName);
        int id = resourcesForApplication.getIdentifier(resourceName, "drawable", packageName);
        Bitmap bitmap = drawableToBitmap(resourcesForApplication.getDrawable(id));
        if (width != null && height != null) {
            return resize(bitmap, width, height);
        }
        return bitmap;
    }

    public static Bitmap getAppIcon(Context context, String packageName) {
        return getAppIcon(context, packageName, null, null);
    }

    public static Bitmap getAppIcon(Context context, String packageName, Integer width, Integer height) {
        return getAppIcon(context.getPackageManager(), packageName, width, height);
    }

    /**
     * A missing package returns null. Otherwise the icon is drawn into an ARGB_8888 bitmap at its
     * intrinsic size and resized only when both width and height are given.
     */
    public static Bitmap getAppIcon(PackageManager packageManager, String packageName, Integer width, Integer height) {
        Drawable icon;
        try {
            icon = packageManager.getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        Bitmap b = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        icon.draw(canvas);
        if (width != null && height != null) {
            return resize(b, width, height);
        }
        return b;
    }

    /**
     * Same as the public Drawable resize, but the result is wrapped with the given context's
     * resources instead of the application's.
     */
    private static Drawable resize(Context context, Drawable image, int width, int height) {
        Bitmap b = drawableToBitmap(image);
        b = resize(b, width, height);
        return new BitmapDrawable(context.getResources(), b);
    }

    /**
     * Flattens the drawable to a bitmap, resizes it keeping its aspect ratio, and wraps it again
     * using application resources.
     */
    public static BitmapDrawable resize(Drawable image, int width, int height) {
        Bitmap b = drawableToBitmap(image);
        b = resize(b, width, height);
        return drawableToBitmap(b);
    }

    /**
     * Uses the application context's resources, so the drawable takes the app's display density.
     */
    public static BitmapDrawable drawableToBitmap(Bitmap b) {
        return new BitmapDrawable(App.getContext().getResources(), b);
    }

    /**
     * Returns the same bitmap when width or height is null, matches the current size, or is zero
     * or less, and null for a null or recycled bitmap. The aspect ratio is kept. For a wide target
     * (width over height) the height is kept and the width derived; otherwise the width is kept
     * and the height derived. Example: a 400x200 source to 100x100 keeps width 100 and gets height
     * 100/2 = 50. The same source to 200x100 keeps height 100 and gets width 100*2 = 200.
     */
    public static Bitmap resize(Bitmap b, Integer width, Integer height) {
        if (width == null || height == null) {
            return b;
        }
        if (b == null || b.isRecycled()) {
            return null;
        }
        if (width == b.getWidth() && height == b.getHeight()) {
            return b;
        }
        if(height <= 0 || width <= 0){
            return b;
        }
        float widthFloat = width;
        float heightFloat = height;
        float aspectRatio = (float) b.getWidth() / (float) b.getHeight();
        float targetAspectRatio = widthFloat / heightFloat;
        if (targetAspectRatio > 1) {
            // The cast truncates, e.g. 100 * 1.5f gives 150, but 100 / 3f would give 33.
            width = (int) (heightFloat * aspectRatio);
        } else {
            height = (int) (widthFloat / aspectRatio);
        }

        b = Bitmap.createScaledBitmap(b, width, height, true);
        return b;
    }

    public static void getCacheImage(final Context context, String imageUrl, final String id,
                                     final Action<String> callback) {
        getCacheImage(context, imageUrl, id, callback, false);
    }

    /**
     * Blocking version of getCacheImageBitmap. id is the cache file name, and width and height are
     * passed to the task for decoding.
     */
    public static Bitmap getCacheImageBitmap(Context context, String imageFilePath, String id, boolean forceDownload, Integer width, Integer height){
        CacheImageBitmapGetterTask.ImageGetterArguments imageGetterArguments = new CacheImageBitmapGetterTask.ImageGetterArguments();
        imageGetterArguments.context = context;
        imageGetterArguments.url = imageFilePath;
        imageGetterArguments.fileName = id;
        imageGetterArguments.forceDownload = forceDownload;
        imageGetterArguments.width = width;
        imageGetterArguments.height = height;

        return new CacheImageBitmapGetterTask(new CacheImageBitmapGetterTask.ImageGetter(imageGetterArguments)).getNoExceptions();
    }

    /**
     * Callback form. A cached or newly downloaded path is decoded with sampling when both width
     * and height are given, and a null path gives null.
     */
    public static void getCacheImageBitmap(final Context context, String imageFilePath, final String id, final Action<Bitmap> callback, final boolean forceDownload, final Integer width, final Integer height) {
        getCacheImage(context, imageFilePath, id, new Action<String>() {
            @Override
            public void run(String s) {
                if (s != null) {
                    Bitmap bitmap = ImageManager.getBitmapFromPath(context, s, width, height);
                    callback.run(bitmap);
                } else {
                    callback.run(null);
                }
            }
        }, forceDownload);
    }

    /**
     * Blocking version of getCacheImageContent, using id as the file name.
     */
    public static Uri getCacheImageContent(Context context, String imageUrl, String id){
        ImageContentGetterTask.ImageGetterArguments imageGetterArguments = new ImageContentGetterTask.ImageGetterArguments();
        imageGetterArguments.context = context;
        imageGetterArguments.url = imageUrl;
        imageGetterArguments.fileName = id;
        return new ImageContentGetterTask(new ImageContentGetterTask.ImageGetter(imageGetterArguments)).getNoExceptions();
    }

    /**
     * Makes sure the cached image exists as the app-private file named id. If FileImage says it is
     * not already in that place, it is copied there, and a content Uri for id is returned.
     * Downloads are never forced here. A missing file or any I/O error gives null.
     */
    public static void getCacheImageContent(final Context context, String imageUrl, final String id,
                                          final Action<Uri> callback) {
        getCacheImage(context, imageUrl, id, new Action<String>() {
            @Override
            public void run(String localImagePath) {
                if (localImagePath != null && new File(localImagePath).exists() ) {
                    try {
                        FileImage fileImage = new FileImage(context, localImagePath, id);
                        if (!fileImage.isInMyContent()) {
                            // try-with-resources closes both streams even if the copy fails.
                            try (@SuppressWarnings("ResourceType") FileOutputStream fos = context.openFileOutput(id, Context.MODE_PRIVATE);
                                 FileInputStream fis = new FileInputStream(localImagePath)) {
                                ImageManager.copyLarge(fis, fos);
                            }
                        }
                        Uri uri = ContentProviderImageManager.GetContentUri(context, id, false);
                        callback.run(uri);
                    } catch (FileNotFoundException e) {
                        callback.run(null);
                    } catch (IOException e1) {
                        callback.run(null);
                    }
                } else {
                    callback.run(null);
                }
            }
        }, false);
    }

    /**
     * Copies in 4 KB chunks until read returns -1 and returns the total byte count. It neither
     * flushes nor closes the streams, which stay with the caller.
     */
    public static long copyLarge(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[4096];
        long count = 0;
        int n;
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }
    /**
     * Derives a sample factor from the rounded ratios of the raw size to the requested size and
     * takes the smaller one, so the decoded image still covers the request in one dimension.
     * Example: 4000x3000 requested as 1000x1000 gives height ratio 3 and width ratio 4, so the
     * factor is 3. An image no larger than the request keeps factor 1.
     */
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            // Use the smaller of the two rounded ratios
            int ratioHeight = Math.round((float) height / (float) reqHeight);
            int ratioWidth = Math.round((float) width / (float) reqWidth);

            inSampleSize = ratioHeight < ratioWidth ? ratioHeight : ratioWidth;

        }

        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmapFromFile(Context context, String res,
                                                         int reqWidth, int reqHeight) {
        if(res == null) return null;
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        boolean isContent = res.startsWith("content://");
        if (isContent) {
            try (InputStream is = context.getContentResolver().openInputStream(Uri.parse(res))) {
                BitmapFactory.decodeStream(is, null, options);
            } catch (IOException e) {
                return null;
            }
        } else {
            BitmapFactory.decodeFile(res, options);
        }

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        if (isContent) {
            try (InputStream is = context.getContentResolver().openInputStream(Uri.parse(res))) {
                Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
                return resize(bitmap, reqWidth, reqHeight);
            } catch (IOException e) {
                return null;
            }
        } else {
            Bitmap bitmap = BitmapFactory.decodeFile(res, options);
            return resize(bitmap, reqWidth, reqHeight);
        }
    }

    /**
     * FileImage derives the local path from the URL and id, and a null path calls back with null.
     * An existing file is returned at once on the caller's thread, unless this is a forced
     * download of a web URL. Otherwise a DownloadImageTask starts, except when the URL is already
     * recorded and the call is not forced, in which case the callback gets null.
     */
    public static void getCacheImage(final Context context, String imageUrl, final String id,
                                     final Action<String> callback, boolean forceDownload) {
        FileImage fileImage = new FileImage(context, imageUrl, id);
        boolean isWeb = fileImage.isWeb();
        String localImagePath = fileImage.getPath();
        if (localImagePath != null) {
            boolean contains;
            synchronized (urlsDownloaded) {
                contains = urlsDownloaded.contains(imageUrl);
            }
            // forceDownload refetches only web URLs. A forced request for an existing non-web file
            // still returns its path.
            if (!fileImage.exists() || (forceDownload && isWeb)) {
                if (!contains || forceDownload) {
                    DownloadImageTask img = new DownloadImageTask(context, id, callback);
                    img.execute(imageUrl);
                    // Forced downloads are not recorded, so they never make a later plain request
                    // return null.
                    if (!forceDownload){
                        synchronized (urlsDownloaded) {
                            urlsDownloaded.add(imageUrl);
                        }
                    }
                } else {
                    callback.run(null);
                }
            } else {
                callback.run(localImagePath);
            }
        } else {
            callback.run(null);
        }
    }

    /**
     * Only resolves the local path for fileName. It does not check that the file exists.
     */
    public static String getCachedImage(Context context, String fileName) {
        return FileImage.getLocalImagePath(context, fileName);
    }

    /**
     * Clearing the URL from urlsDownloaded lets a later getCacheImage download it again. Returns
     * true only when the file existed and was deleted.
     */
    public static boolean deleteCachedImage(Context context, String fileName, String url) {
        if (url != null) {
            synchronized (urlsDownloaded) {
                urlsDownloaded.remove(url);
            }
        }
        File file = new File(FileImage.getLocalImagePath(context, fileName));
	    return file.exists() && file.delete();
    }

    /**
     * Adds auth through Util when available and returns the raw response stream, which the caller
     * must close. An IOException prints the stack trace and returns null.
     */
    public static InputStream DownloadFromUrl(String imageURL) {
        try {
            URL url = new URL(imageURL);
            URLConnection ucon = url.openConnection();
            Util.addAuthIfAvailable(url, ucon);

            return ucon.getInputStream();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads the whole body into memory one byte at a time through a buffered stream, in a buffer
     * that starts at 50 bytes and grows. A name containing '/' is treated as a full path, and its
     * parent folders are created. A plain name is written to the app's private files. A null
     * fileName reads the body and then returns null. On success the local path comes from
     * FileImage.getLocalImagePath.
     */
    public static String DownloadFromUrl(Context context, String imageURL, String fileName) {
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            URL url = new URL(imageURL);
            URLConnection ucon = url.openConnection();
            Util.addAuthIfAvailable(url, ucon);
            ucon.setDoOutput(false);
            is = ucon.getInputStream();

            BufferedInputStream bufferedInputStream = new BufferedInputStream(is);
            ByteArrayBuffer baf = new ByteArrayBuffer(50);
            int current = 0;
            while ((current = bufferedInputStream.read()) != -1) {
                baf.append((byte) current);
            }

			if (fileName == null) {
				return null;
			}

            if (fileName.contains("/")){
                File file = new File(fileName);
                if(!file.getParentFile().exists()){
                    file.getParentFile().mkdirs();
                }
                fos = new FileOutputStream(fileName);
            } else {
                //noinspection ResourceType
                fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            }

            fos.write(baf.toByteArray());
            is.close();
            fos.close();

            return FileImage.getLocalImagePath(context, fileName);
        } catch (IOException e) {
            // On an I/O error the URL is removed from urlsDownloaded only when the target file is
            // absent, so a retry can download it. If building the File throws, as new File(null)
            // does with a NullPointerException, the URL is removed anyway.
            synchronized (urlsDownloaded) {
                try {
                    if (!new File(fileName).exists()) {
                        urlsDownloaded.remove(imageURL);
                    }
                } catch (Exception ex) {
                    urlsDownloaded.remove(imageURL);
                }
            }
            return null;
        } finally {
            // Runs on every exit path, including the early null return and exceptions.
            closeQuietly(is);
            closeQuietly(fos);
        }
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Averages each channel over all pixels using integer division. Alpha is averaged only when
     * the bitmap has alpha, and is 255 otherwise. A null bitmap gives 0. Example: pixels
     * 0xFFFF0000 and 0xFF0000FF in an opaque bitmap give red 255/2 = 127, green 0 and blue 127.
     */
    public static int getDominantColor(Bitmap bitmap) {
        if (bitmap == null) return 0;
        boolean hasAlpha = bitmap.hasAlpha();
        int size = bitmap.getWidth() * bitmap.getHeight();
        int[] pixels = new int[size];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        int alpha = 0;
        int red = 0;
        int green = 0;
        int blue = 0;

        for( int y = 0; y < bitmap.getHeight(); y++ )
        {
            for( int x = 0; x < bitmap.getWidth(); x++ )
            {
                int color = pixels[ x + y*bitmap.getWidth() ];
                red += (color >> 16)&0xFF;
                green += (color >> 8)&0xFF;
                blue += color&0xFF;
                // The unsigned shift yields alpha 0 to 255, where >> would sign-extend to a
                // negative value.
                if(hasAlpha) alpha += color>>>24;  // Alpha is the leftmost byte of the ARGB pixel
            }
        }

        alpha = hasAlpha ? alpha/size : 255;
        red = red/size;
        green = green/size;
        blue = blue/size;

        return Color.argb( alpha, red, green, blue );
    }

    /**
     * Compresses as JPEG with no background fill, so transparent pixels go to the encoder as they
     * are.
     */
    public static String getBase64FromBitmap(Bitmap image, int maxWidth, int maxHeight, int quality) {
        return getBase64FromBitmap(image, maxWidth, maxHeight, quality, null, Bitmap.CompressFormat.JPEG);
    }

    /**
     * If resize had nothing to do, it returns the caller's own bitmap, which filling the background
     * then leaves unrecycled. Filling before compressing matters for JPEG, which has
     * no alpha channel. NO_WRAP yields a single line with no line breaks.
     */
    public static String getBase64FromBitmap(Bitmap image, int maxWidth, int maxHeight, int quality, Integer backgroundColor, Bitmap.CompressFormat compressFormat) {
        // The original is kept so that a bitmap resize created can be recycled without touching
        // the caller's bitmap.
        Bitmap original = image;
        image = resize(image, maxWidth, maxHeight);
        if (image == null) return null;
        if (backgroundColor != null) {
            Bitmap imageBackgroundFilled = fillTransparency(image, backgroundColor);
            if (image != original) {
                image.recycle();
            }
            image = imageBackgroundFilled;
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        image.compress(compressFormat, quality, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        return Base64.encodeToString(byteArray, Base64.NO_WRAP);
    }

    /**
     * Draws the bitmap over opaque cyan and compares the result with the original in ARGB_8888.
     * Any pixel with alpha below 255 changes colour and makes the two differ.
     */
    public static boolean hasTransparency(Bitmap bitmapIn) {
        if (bitmapIn == null || !bitmapIn.hasAlpha()) return false;

        Bitmap bitmapColorFilled = fillTransparency(bitmapIn, 0xff00ffff);
        Bitmap bitmapToCompare = bitmapIn.getConfig() == Bitmap.Config.ARGB_8888 ? bitmapIn : bitmapIn.copy(Bitmap.Config.ARGB_8888, false);
        boolean hasTransparency = !bitmapColorFilled.sameAs(bitmapToCompare);
        if (bitmapToCompare != bitmapIn) {
            bitmapToCompare.recycle();
        }
        bitmapColorFilled.recycle();
        return hasTransparency;
    }

    /**
     * Returns a new ARGB_8888 bitmap of the same size, cleared to color with the input drawn over
     * it, so transparent areas show color. The input is not changed.
     */
    private static Bitmap fillTransparency(Bitmap bitmapIn, Integer color) {
        if (bitmapIn == null) return null;
        Bitmap bitmapResult = createBitmap(bitmapIn.getWidth(), bitmapIn.getHeight());
        bitmapResult.eraseColor(color);
        Canvas canvas = new Canvas(bitmapResult);
        canvas.drawBitmap(bitmapIn, 0f, 0f, null);
        return bitmapResult;
    }

    /**
     * Crops the centre to a square of the shorter side, e.g. 300x200 becomes a 200x200 square from
     * x offset 50. It then paints a circle with a clamped shader, which leaves the corners
     * transparent. When the crop produces a new bitmap the input is recycled, which Picasso
     * transformations need when they return a different bitmap, so callers must not use the input
     * afterwards. The square is recycled once drawn.
     */
    public static Bitmap makeCircle(Bitmap bitmap) {
        if (bitmap == null) return null;
        try {
            int widthHeight = Math.min(bitmap.getWidth(), bitmap.getHeight());
            Bitmap squaredBitmap =
                    Bitmap.createBitmap(
                            bitmap,
                            (bitmap.getWidth() - widthHeight) / 2,
                            (bitmap.getHeight() - widthHeight) / 2,
                            widthHeight,
                            widthHeight
                    );
            if (squaredBitmap != bitmap) {
                bitmap.recycle();
            }

            Bitmap circle = Bitmap.createBitmap(widthHeight, widthHeight, bitmap.getConfig());

            Canvas canvas = new Canvas(circle);
            Paint paint = new Paint();
            BitmapShader shader = new BitmapShader(squaredBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            paint.setShader(shader);
            paint.setAntiAlias(true);

            float radius = widthHeight / 2f;
            canvas.drawCircle(radius, radius, radius, paint);

            squaredBitmap.recycle();

            return circle;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return bitmap;
    }

	/**
	 * Flags 0 is Base64.DEFAULT. Malformed Base64 makes decode throw IllegalArgumentException.
	 * Bytes that are not an image decode to null.
	 */
	public static Bitmap getBitmapFromBase64(String imageString) {
        if(imageString == null) return null;
        if (Util.isEmpty(imageString))
            return null;
        final byte[] imgBytes = Base64.decode(imageString, 0);
        return BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length);
    }

    public static Bitmap getBitmapFromPath(final Context context, String imageFilePath, final Integer width, final Integer height) {
        if (imageFilePath == null) return null;
        if (width != null && height != null) {
            Bitmap bitmap = decodeSampledBitmapFromFile(context, imageFilePath, width, height);
            return bitmap;
        } else {
            final Bitmap bitmap =
                    BitmapFactory.decodeFile(imageFilePath.replace("file://", ""));
            return bitmap;
        }
    }

    /**
     * Lazily built shared Picasso instance, created on the application context.
     */
    private static Picasso picasso;
    public static Picasso getPicasso() {
        if (picasso == null) {
            App context = App.getContext();
            Picasso.Builder builder = new Picasso.Builder(context);
            AppIconRequestHandler appIconPicasso = new AppIconRequestHandler(context);
            IconPackIconRequestHandler iconPackIconPicasso = new IconPackIconRequestHandler(context);
            AndroidResourceRequestHandler androidResourcePicasso = new AndroidResourceRequestHandler(context);
            // The three extra request handlers let the same instance load app-icon, icon-pack and
            // other-package resource URIs along with normal ones.
            picasso = builder
                    .addRequestHandler(appIconPicasso)
                    .addRequestHandler(iconPackIconPicasso)
                    .addRequestHandler(androidResourcePicasso)
                    .build();
        }
        return picasso;
    }

    /**
     * The result is square and sized from the icon's width. The small icon is scaled without
     * filtering to width/sizeFactor and drawn in the bottom-right corner. Example: width 96 and
     * factor 3 give a 32 px badge at (64, 64).
     */
    public static Bitmap drawSmallIconOnBigIcon(Bitmap icon, Bitmap smallIcon, int sizeFactor) {
        Bitmap bitmapOverlay = createBitmap(icon.getWidth(), icon.getWidth());
        Canvas canvas = new Canvas(bitmapOverlay);
        canvas.drawBitmap(icon, 0f, 0f, null);
        int smallIconSize = icon.getWidth() / sizeFactor;
        smallIcon = Bitmap.createScaledBitmap(smallIcon, smallIconSize, smallIconSize, false);
        canvas.drawBitmap(smallIcon, icon.getWidth() - smallIconSize, icon.getWidth() - smallIconSize, null);

        return bitmapOverlay;
    }

    /**
     * Looks up a drawable in this app's own package and returns 0 when the name is not found.
     */
    public static int getDrawableResourceId(String drawableName) {
	    App context = App.getContext();
        return context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
    }

    public static Bitmap getDrawableResourceBitmap(String drawableName, int width, int height)
    {
        Bitmap bitmap = getDrawableResourceBitmap(drawableName);
        return resize(bitmap, width, height);
    }

    /**
     * decodeResource returns null when the resource cannot be decoded as a bitmap.
     */
    public static Bitmap getDrawableResourceBitmap(String drawableName)
    {
        int drawableRes = ImageManager.getDrawableResourceId(drawableName);
        return BitmapFactory.decodeResource(App.getContext().getResources(), drawableRes);
    }

    /**
     * The size comes from the layout width. MATCH_PARENT (-1) and WRAP_CONTENT (-2) are negative,
     * so no Picasso resize is applied.
     */
    public static void setImageOnView(ImageView imageView, Bitmap bitmapOmNanio, String imageFilePath) {
        setImageOnView(imageView, bitmapOmNanio, imageFilePath, imageView.getLayoutParams().width);
    }

    public static void setImageOnView(ImageView imageView, Bitmap bitmapOmNanio, String imageFilePath, int size) {
        setImageOnView(imageView, bitmapOmNanio, imageFilePath, size, false);
    }

    /**
     * Checks in order: the supplied bitmap; for a resource path, a synchronous resource bitmap at
     * size x size; an empty path, which hides the view; otherwise an asynchronous Picasso load
     * with the launcher icon as placeholder. A size above 0 resizes the width only, since height 0
     * lets Picasso keep the aspect ratio.
     */
    public static void setImageOnView(ImageView imageView, Bitmap bitmapOmNanio, String imageFilePath, int size, boolean circular) {
        if(imageView == null){
            return;
        }
        if (bitmapOmNanio == null) {
            FileImage fileImage = new FileImage(App.getContext(), imageFilePath);
            if (fileImage.isAndroidResource()) {
                try {
                    bitmapOmNanio = ImageManager.getAndroidResourceBitmap(App.getContext(), imageFilePath, size, size);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        if (bitmapOmNanio == null) {
            if (Util.isEmpty(imageFilePath)) {
                imageView.setVisibility(View.GONE);
            } else {
                String imageFilePathActual = imageFilePath.startsWith("/") ?
                        "file://" + imageFilePath
                        : imageFilePath;

                RequestCreator load = getPicasso()
                        .load(imageFilePathActual);
                if (size > 0) {
                    load = load.resize(size, 0);
                }
                if (circular) {
                    // Picasso uses key() in its cache key, so circular and plain versions of the
                    // same URL are cached apart.
                    load = load.transform(new Transformation() {
                        @Override
                        public Bitmap transform(Bitmap source) {
                            return makeCircle(source);
                        }

                        @Override
                        public String key() {
                            return "circle";
                        }
                    });
                }
                load.placeholder(R.drawable.ic_launcher)
                        .into(imageView);
            }
        } else {
            imageView.setImageBitmap(bitmapOmNanio);
        }
    }

    /**
     * Draws HTML-parsed text centred across a 24 dp square, over an optional background colour.
     * The text size in sp comes from Util.parseInt with 16, and the text colour defaults to white.
     * Color.parseColor throws IllegalArgumentException for an unparseable colour. Empty text
     * returns null.
     */
    public static Bitmap getTextIconBitmap(Context context, String text, String textSize, String textColor, String backgroundColor) {
        if (Util.isEmpty(text)) {
            return null;
        }
        Integer size = UtilScreen.dpToPixels(context, 24);
        Bitmap image = Bitmap.createBitmap(
                size,
                size,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        if (Util.isNotEmpty(backgroundColor)) {
            canvas.drawColor(Color.parseColor(backgroundColor));
        }
        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        paint.setTextSize(UtilScreen.spToPixels(context, Util.parseInt(textSize, 16)));
        if (Util.isEmpty(textColor)) {
            paint.setColor(Color.WHITE);
        } else {
            paint.setColor(Color.parseColor(textColor));
        }
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        StaticLayout textLayout = new StaticLayout(Html.fromHtml(text),
                paint,
                size,
                Layout.Alignment.ALIGN_CENTER,
                1.0f,
                0.0f,
                false);
        textLayout.draw(canvas);
        canvas.translate(0, bounds.height() / 2f);
        return image;
    }

	/**
	 * Compression settings that default to PNG at quality 100. The setters return this so they can
	 * be chained.
	 */
	public static class BitmapBytesArgs {
        private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
        private int quality = 100;

        public Bitmap.CompressFormat getCompressFormat() {
            return compressFormat;
        }

        public BitmapBytesArgs setCompressFormat(Bitmap.CompressFormat compressFormat) {
            this.compressFormat = compressFormat;
            return this;
        }

        public int getQuality() {
            return quality;
        }

        public BitmapBytesArgs setQuality(int quality) {
            this.quality = quality;
            return this;
        }
    }

    public static class BitmapFileArgs extends BitmapBytesArgs {
        private String filePath;
        private final boolean forceWriteIfExists;

        /**
         * With isIconPackFolder true, the path is joined under "<app name>/iconpacks" by UtilFile.
         * Otherwise it is used as given.
         */
        public BitmapFileArgs(String filePath, boolean isIconPackFolder, boolean forceWriteIfExists) {
            this.forceWriteIfExists = forceWriteIfExists;
            this.filePath = isIconPackFolder ? UtilFile.getFilePathFromFolderAndFileName(App.getContext().getString(R.string.app_name)+"/iconpacks", filePath) : filePath;
        }

        public boolean isForceWriteIfExists() {
            return forceWriteIfExists;
        }

        public String getFilePath() {
            return filePath;
        }

        public BitmapFileArgs setFilePath(String filePath) {
            this.filePath = filePath;
            return this;
        }
    }

    /**
     * doInBackground runs off the main thread, and onPostExecute delivers the bitmap on the main
     * thread.
     */
    private static class DownloadImageInMemoryTask extends AsyncTask<String, Void, Bitmap> {

		private Action<Bitmap> callback;
		private Context context;
		private Integer width;
		/**
		 * Static, so it is shared by every task. It holds the last URL whose download succeeded
		 * and is cleared when a download fails.
		 */
		private static String lastUrl;
		private Integer height;
		private boolean useLastImage;

		public DownloadImageInMemoryTask(Context context, Action<Bitmap> callback,
                                         Integer width, Integer height) {
            this(context, callback, width, height, true);
        }

		public DownloadImageInMemoryTask(Context context, Action<Bitmap> callback,
				Integer width, Integer height, boolean useLastImage) {
			this.callback = callback;
			this.context = context;
			this.width = width;
			this.height = height;
			this.useLastImage = useLastImage;
		}

		@Override
		protected Bitmap doInBackground(String... urls) {
			String fileUrl = urls[0];
			String localImagePath;
			// Reusing the file is correct only while it still holds this URL's bytes, since every
			// fresh download overwrites the same LASTIMAGE file.
			if (useLastImage && fileUrl.equals(lastUrl)) {
				localImagePath = FileImage.getLocalImagePath(context, LASTIMAGE);
			} else {
				localImagePath = ImageManager.DownloadFromUrl(context, fileUrl, LASTIMAGE);
				lastUrl = localImagePath != null ? fileUrl : null;
			}
			return getBitmapFromPath(context, localImagePath, width, height);

		}

		@Override
		protected void onPostExecute(Bitmap result) {
			callback.run(result);
		}
	};

	/**
	 * fullPath starts as the caller's file name or id and is then replaced by the resolved local
	 * path, or null on failure.
	 */
	private static class DownloadImageTask extends AsyncTask<String, Void, String> {

		private Action<String> callback;
		private String fullPath;
        private Context context;

		public DownloadImageTask(Context context, String fullPath, Action<String> callback) {
			this.callback = callback;
			this.fullPath = fullPath;
            this.context = context;
		}

		@Override
		protected String doInBackground(String... urls) {
			String url = urls[0];
            // Blocks on the network and disk here, off the main thread.
            fullPath = DownloadFromUrl(context, url, fullPath);
			return fullPath;
		}

		@Override
		protected void onPostExecute(String result) {
			callback.run(result);

		}
	};

	/**
	 * On API 26 and up, an adaptive icon is flattened into a two-layer drawable, background under
	 * foreground, and rendered at its intrinsic size. A BitmapDrawable's own bitmap is returned as
	 * is. Any other drawable type, or a missing package, gives null.
	 */
	public static class AppIconHelperV26 {
        public static Bitmap getAppIcon(PackageManager packageManager, String packageName) {
            Drawable d = null;
            try {
                d = packageManager.getApplicationIcon(packageName);
                if (Api.isMin(26) && d instanceof AdaptiveIconDrawable) {
                    Drawable backgroundDr = ((AdaptiveIconDrawable) d).getBackground();
                    Drawable foregroundDr = ((AdaptiveIconDrawable) d).getForeground();
                    Drawable[] drr = new Drawable[2];
                    drr[0] = backgroundDr;
                    drr[1] = foregroundDr;
                    d = new LayerDrawable(drr);
                }
                if(d instanceof BitmapDrawable){
                    return ((BitmapDrawable)d).getBitmap();
                } else if (d instanceof LayerDrawable) {
                    Bitmap b = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(b);
                    d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    d.draw(canvas);
                    return b;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
