/*
 * Reads an icon pack's appfilter definition, either as a compiled XML resource or as a raw asset,
 * on the flatMap of a UtilRx source. It fills a component-to-drawable map, a list of back images,
 * an optional mask and front image, and a scale factor. load emits one LoadResult per map entry,
 * and every later step reuses the cached Resources and the parsed state. getIconForPackage first
 * looks for a pack drawable for the app's launch component. If there is none, it builds an icon
 * from the app's own bitmap, layering it over a random back image, clipping it by the mask or by
 * the back shape, and drawing the front image on top.
 */
package com.fenvolia.common.iconpack;

import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.fenvolia.common.App;
import com.fenvolia.common.R;
import com.fenvolia.common.Util;
import com.fenvolia.common.dialogs.list.IconPackIconRequestHandler;
import com.fenvolia.common.web.ImageManager;
import com.fenvolia.reactive.rx.util.UtilRx;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class IconPack {
    /**
     * Shared by all packs and filled once with the launcher icon. getIconForPackage uses it as a
     * marker and compares against it by identity.
     */
    private static Drawable defaultDrawable;

    public String name;
    public String packageName;
    private IconPackManager iconPackManager;

    /**
     * Stays null until getIconPackRes resolves the pack's package, and is then reused by every
     * lookup.
     */
    Resources iconPackres = null;
    /**
     * Becomes true only when a parse finishes without throwing. After that, load(false) serves the
     * existing map without parsing again.
     */
    private boolean mLoaded = false;
    /**
     * Maps the component attribute of each item tag to its drawable attribute. If a component
     * appears twice, the first drawable is kept.
     */
    private HashMap<String, String> mPackagesDrawables = new HashMap<>();
    /**
     * Cleared at the start of each parse. generateBitmap picks one entry at random for each icon
     * it builds.
     */
    private List<Bitmap> mBackImages = new ArrayList<Bitmap>();
    private Bitmap mMaskImage = null;
    private Bitmap mFrontImage = null;
    /**
     * Applied only when the app's own icon is larger than the chosen back image.
     */
    private float mFactor = 1.0f;
    /**
     * Counts only components newly added to the map. It is not reset on reload, and because the
     * map keeps its entries, a reload adds only components that were not already present.
     */
    private int totalIcons;

    /**
     * Loads lazily and then returns the same instance every time, so the identity check in
     * getIconForPackage holds.
     */
    private static Drawable getDefaultDrawable() {
        if (defaultDrawable == null) {
            defaultDrawable = App.getContext().getResources().getDrawable(R.drawable.ic_launcher);
        }
        return defaultDrawable;
    }

    public HashMap<String, String> getmPackagesDrawables() {
        return mPackagesDrawables;
    }

    public IconPack(IconPackManager iconPackManager) {
        this.iconPackManager = iconPackManager;
    }

    /**
     * Wraps each entry in a LoadResult bound to this pack. The order follows HashMap iteration,
     * which has no defined order.
     */
    private Observable<LoadResult> getObservableFromPackageDrawables() {
        return Observable.fromIterable(mPackagesDrawables.entrySet())
                .map(new Function<Map.Entry<String, String>, LoadResult>() {
                    @Override
                    public LoadResult apply(Map.Entry<String, String> stringStringEntry) throws Exception {
                        return new LoadResult(IconPack.this, stringStringEntry.getKey(), stringStringEntry.getValue());
                    }
                });
    }

    /**
     * getResourcesForApplication throws NameNotFoundException when the package is not installed.
     * The result is cached only when that call succeeds.
     */
    private Resources getIconPackRes() throws PackageManager.NameNotFoundException {
        if (iconPackres == null) {
            iconPackres = iconPackManager.getContext().getPackageManager().getResourcesForApplication(packageName);
        }
        return iconPackres;
    }

    public Observable<LoadResult> load() {
        return load(false);
    }

    /**
     * With reload false, the state already parsed is reused. With reload true, the appfilter is
     * parsed again and added to the existing map.
     */
    public Observable<LoadResult> load(final boolean reload) {

        return UtilRx.doOnBackgroundThreadObservable()
                .flatMap(new Function<Object, Observable<LoadResult>>() {
                    @Override
                    public Observable<LoadResult> apply(Object o) throws Exception {
                        if (!reload && mLoaded) {
                            return getObservableFromPackageDrawables();
                        }

                        iconPackManager.getContext().getPackageManager();
                        Resources appres = null;
                        XmlPullParser parser = null;
                        InputStream appfiltertxt = null;
                        try {
                            appres = getIconPackRes();
                            // getIdentifier returns 0 when there is no res/xml/appfilter, so a
                            // positive id picks the compiled resource. Otherwise the raw asset is
                            // tried.
                            int appfilterid = appres.getIdentifier("appfilter", "xml",
                                    packageName);
                            if (appfilterid > 0) {
                                parser = appres.getXml(appfilterid);
                            } else {
                                // Fall back to the appfilter.xml asset; without it nothing gets parsed
                                try {
                                    appfiltertxt = appres.getAssets().open("appfilter.xml");
                                    XmlPullParserFactory factory = XmlPullParserFactory
                                            .newInstance();
                                    factory.setNamespaceAware(true);
                                    parser = factory.newPullParser();
                                    // The asset parser is namespace-aware and reads the stream as
                                    // UTF-8.
                                    parser.setInput(appfiltertxt, "utf-8");
                                } catch (IOException e) {
                                    parser = null;
                                }
                            }

                            if (parser != null) {
                                // Clearing the list keeps a reload from duplicating back images.
                                // The component map is not cleared here.
                                mBackImages.clear();
                                // Only START_TAG events are examined; text, end tags and other
                                // events are skipped.
                                for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
                                    if (eventType != XmlPullParser.START_TAG) {
                                        continue;
                                    }

                                    if (parser.getName().equals("iconback")) {
                                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                                            // Every attribute whose name starts with "img" adds a
                                            // back image. Names that are missing, or that resolve
                                            // to something other than a BitmapDrawable, make
                                            // loadBitmap return null and are skipped.
                                            if (parser.getAttributeName(i).startsWith("img")) {
                                                String drawableName = parser
                                                        .getAttributeValue(i);
                                                Bitmap iconback = loadBitmap(drawableName);
                                                if (iconback != null)
                                                    mBackImages.add(iconback);
                                            }
                                        }
                                    } else if (parser.getName().equals("iconmask")) {
                                        // The mask is read only when the tag's first attribute is
                                        // named img1; any other attribute order leaves the mask
                                        // unchanged. iconupon below follows the same rule.
                                        if (parser.getAttributeCount() > 0
                                                && parser.getAttributeName(0)
                                                .equals("img1")) {
                                            String drawableName = parser
                                                    .getAttributeValue(0);
                                            mMaskImage = loadBitmap(drawableName);
                                        }
                                    } else if (parser.getName().equals("iconupon")) {
                                        if (parser.getAttributeCount() > 0
                                                && parser.getAttributeName(0)
                                                .equals("img1")) {
                                            String drawableName = parser
                                                    .getAttributeValue(0);
                                            mFrontImage = loadBitmap(drawableName);
                                        }
                                    } else if (parser.getName().equals("scale")) {
                                        if (parser.getAttributeCount() > 0
                                                && parser.getAttributeName(0)
                                                .equals("factor")) {
                                            // A factor that is not numeric makes Float.valueOf
                                            // throw NumberFormatException. The generic catch
                                            // handles it, ending the parse early with mLoaded
                                            // still false, though entries already added stay in
                                            // the map.
                                            mFactor = Float.valueOf(parser
                                                    .getAttributeValue(0));
                                        }
                                    } else if (parser.getName().equals("item")) {
                                        String componentName = null;
                                        String drawableName = null;
                                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                                            if (parser.getAttributeName(i).equals("component")) {
                                                componentName = parser.getAttributeValue(i);
                                            } else if (parser.getAttributeName(i).equals("drawable")) {
                                                drawableName = parser.getAttributeValue(i);
                                            }
                                        }
                                        // An item without a component attribute puts a null key
                                        // into the map, which HashMap allows. A repeated component
                                        // keeps its first drawable and is not counted again.
                                        if (!mPackagesDrawables.containsKey(componentName)) {
                                            mPackagesDrawables.put(componentName, drawableName);
                                            totalIcons++;
                                        }
                                    }
                                }

                            }
                            // Reached only when nothing above threw, so any failure leaves the
                            // next load(false) to try parsing again.
                            mLoaded = true;
                        } catch (PackageManager.NameNotFoundException | XmlPullParserException e) {
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // Only a resource parser has its own close. The asset parser's input
                            // is closed through the stream below.
                            if (parser instanceof XmlResourceParser) {
                                ((XmlResourceParser) parser).close();
                            }
                            if (appfiltertxt != null) {
                                try {
                                    appfiltertxt.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Runs after failures too, so subscribers may get completion with no items
                        // when nothing was parsed.
                        return getObservableFromPackageDrawables();
                    }
                });

    }

    /**
     * Under RxJava 2, a map function that returns null fails the Single with a
     * NullPointerException. An icon name that cannot be resolved therefore ends as an error, not
     * as a null value.
     */
    public Single<Drawable> loadDrawable(final LoadResult loadResult) {
        return UtilRx.doOnBackgroundThread().map(new Function<Object, Drawable>() {
            @Override
            public Drawable apply(Object o) throws Exception {
                return loadDrawable(loadResult.getIconName());
            }
        });
    }

    public Single<Bitmap> loadBitmap(final LoadResult loadResult) {
        return UtilRx.doOnBackgroundThread().map(new Function<Object, Bitmap>() {
            @Override
            public Bitmap apply(Object o) throws Exception {
                return loadBitmap(loadResult.getIconName());
            }
        });
    }

    /**
     * Resolves the name among the pack's drawables and returns a bitmap only for a BitmapDrawable.
     * It returns null for a missing pack, a missing name or any other drawable type. The copy is
     * made with mutable set to true, so callers get a bitmap they can draw into.
     */
    public Bitmap loadBitmap(String drawableName) {
        Resources myResources = null;
        try {
            myResources = getIconPackRes();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        int id = myResources.getIdentifier(drawableName, "drawable", packageName);
        if (id > 0) {
            Drawable d = myResources.getDrawable(id);
            if (d instanceof BitmapDrawable) {
                Bitmap b = ((BitmapDrawable) d).getBitmap();
                b = b.copy(b.getConfig(), true);
                return b;
            }
        }
        return null;
    }

    /**
     * Unlike loadBitmap, this accepts any Drawable type, such as vectors. It returns null when the
     * pack or the name cannot be found.
     */
    public Drawable loadDrawable(String drawableName) {
        Resources myResources;
        try {
            myResources = getIconPackRes();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        int id = myResources.getIdentifier(drawableName, "drawable", packageName);
        if (id > 0) {
            return myResources.getDrawable(id);
        }
        return null;
    }

    /**
     * Resolves the app's launch component, then the pack drawable mapped to it, and finally a
     * drawable named after the component. defaultDrawable is returned when none of these match or
     * the app has no launch intent.
     */
    public Single<Drawable> getDrawableIconForPackage(String appPackageName, Drawable defaultDrawable) {

        PackageManager pm = iconPackManager.getContext().getPackageManager();
        String iconResource = null;
        if (pm.getLaunchIntentForPackage(appPackageName) != null) {
            // ComponentName.toString gives the form used by appfilter items, for example
            // ComponentInfo{com.example/com.example.Main}.
            iconResource = pm.getLaunchIntentForPackage(appPackageName).getComponent().toString();
        }
        if (Util.isEmpty(iconResource)) {
            return Single.just(defaultDrawable);
        }
        final String finalIconResource = iconResource;
        final Drawable finalDefaultDrawable = defaultDrawable;
        // The filter makes sure the pack has been parsed first. firstOrError fails when no entry
        // matches, and onErrorResumeNext turns that failure, or any load error, into a placeholder
        // so the map step always runs. That step ignores its argument and reads the map directly.
        return load(false)
                .filter(new Predicate<LoadResult>() {
                    @Override
                    public boolean test(LoadResult loadResult) throws Exception {
                        return finalIconResource.equals(loadResult.getComponentName());
                    }
                })
                .firstOrError()
                .onErrorResumeNext(new Function<Throwable, Single<? extends LoadResult>>() {
                    @Override
                    public Single<? extends LoadResult> apply(Throwable throwable) throws Exception {
                        return Single.just(new LoadResult(null, null, null));
                    }
                })
                .map(new Function<LoadResult, Drawable>() {
                    @Override
                    public Drawable apply(LoadResult loadResult) throws Exception {
                        String iconName = mPackagesDrawables.get(finalIconResource);
                        if (iconName != null) {
                            Drawable drawable = loadDrawable(iconName);
                            return drawable != null ? drawable : finalDefaultDrawable;
                        }
                        // Without {, the start index is 0; a } must follow the start index for the
                        // fallback to apply. For ComponentInfo{com.Ex.app/com.Ex.app.Main}, the
                        // text between the braces is lowercased and its dots and slashes are
                        // replaced, giving com_ex_app_com_ex_app_main.
                        int resourceStartIndex = finalIconResource.indexOf("{") + 1;
                        int resourceEndIndex = finalIconResource.indexOf("}", resourceStartIndex);
                        if (resourceEndIndex > resourceStartIndex) {
                            iconName =
                                    finalIconResource
                                            .substring(resourceStartIndex, resourceEndIndex).toLowerCase(Locale.getDefault()).replace
                                            (".", "_").replace("/", "_");
                            // A NameNotFoundException thrown here propagates as the Single's
                            // error.
                            int id = getIconPackRes().getIdentifier(iconName, "drawable", packageName);
                            if (id > 0) {
                                return IconPack.this.loadDrawable(iconName);
                            }
                        }
                        return finalDefaultDrawable;
                    }
                });
    }

    /**
     * A null package name is reported through the Single, not thrown. The fallback bitmap is the
     * app's own icon, taken from ImageManager.
     */
    public Single<Bitmap> getIconForPackage(String appPackageName) {
        if (appPackageName == null) {
            return Single.error(new NullPointerException());
        }
        Bitmap defaultBitmap = ImageManager.AppIconHelperV26.getAppIcon(App.getContext().getPackageManager(), appPackageName);
        return getIconForPackage(appPackageName, defaultBitmap);
    }

    /**
     * Passing the shared default drawable as the fallback lets the step below tell "the pack has
     * no icon" apart from a real pack drawable.
     */
    public Single<Bitmap> getIconForPackage(final String appPackageName, Bitmap defaultBitmap) {
        final Bitmap finalDefaultBitmap = defaultBitmap;
        final Drawable finalDefaultDrawable = IconPack.getDefaultDrawable();
        return getDrawableIconForPackage(appPackageName, finalDefaultDrawable)
                .map(new Function<Drawable, Bitmap>() {
                    @Override
                    public Bitmap apply(Drawable drawable) throws Exception {
                        // A null drawable, or the marker itself, means the pack supplied nothing,
                        // so the icon is composed from the app's own bitmap. Any other drawable is
                        // converted to a bitmap directly.
                        if (drawable == null || finalDefaultDrawable == drawable) {
                            return generateBitmap(appPackageName, finalDefaultBitmap);
                        } else {
                            return ImageManager.drawableToBitmap(drawable);
                        }
                    }
                });
    }

    public int getTotalIcons() {
        return totalIcons;
    }

    /**
     * An inner class, so each instance also holds its enclosing pack. getUrl, loadBitmap and
     * getFile use the explicit iconPack field, which is null in the placeholder created by
     * getDrawableIconForPackage.
     */
    public class LoadResult {

        private IconPack iconPack;
        private String componentName;
        private String iconName;

        public LoadResult(IconPack iconPack, String componentName, String iconName) {
            this.iconPack = iconPack;
            this.componentName = componentName;
            this.iconName = iconName;
        }

        public String getUrl() {
            // Builds the request URI from the pack's package name and the icon name through
            // IconPackIconRequestHandler.
            return IconPackIconRequestHandler.getUri(iconPack.packageName, iconName).toString();
        }

        public Bitmap loadBitmap() {
            // This runs on the calling thread and blocks it until the bitmap is loaded. Returns
            // null when the icon cannot be loaded as a bitmap.
            return iconPack.loadBitmap(iconName);
        }

        /**
         * Saves the icon through ImageManager under the relative name <pack package>/<icon
         * name>.png and returns the absolute path. It returns null when the bitmap cannot be
         * loaded, and also when an IOException occurs, which is reported to Util.notifyException.
         */
        public String getFile() {
            try {
                Bitmap bitmap = loadBitmap();
                if (bitmap == null) {
                    return null;
                }
                return ImageManager.getBitmapFile(bitmap, new ImageManager.BitmapFileArgs(iconPack.packageName + "/" + iconName +
                        ".png", true, false)).getAbsolutePath();
            } catch (IOException e) {
                Util.notifyException(e);
                return null;
            }
        }

        public IconPack getIconPack() {
            return iconPack;
        }

        public String getComponentName() {
            return componentName;
        }

        public String getIconName() {
            return iconName;
        }
    }

    /**
     * The output takes the size of the chosen back image. Everything is drawn onto a new ARGB_8888
     * bitmap in a fixed order: back image, centered icon, mask step, front image.
     */
    private Bitmap generateBitmap(String packageName, Bitmap def) {
        if (mBackImages.size() == 0) {
            // Without back images there is nothing to compose, so the original icon is returned
            return def;
        }

        // as we have at least one, let's get a random one
        int backImageInd = new Random().nextInt(mBackImages.size());
        Bitmap backImage = mBackImages.get(backImageInd);

        int w = backImage.getWidth();
        int h = backImage.getHeight();

        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        canvas.drawBitmap(backImage, 0, 0, null);

        // Scale the original icon by the pack's factor if it doesn't fit the back image
        Bitmap scaledBitmap;
        // Scaling applies only when the icon is larger than the back image. For example, a 192x192
        // back with factor 0.8 turns a 256x256 icon into 153x153, since 192 * 0.8 = 153.6 is
        // truncated. An icon that already fits keeps its own size.
        if (def.getWidth() > w || def.getHeight() > h) {
            scaledBitmap = Bitmap.createScaledBitmap(def,
                    (int) (w * mFactor),
                    (int) (h * mFactor),
                    false);
        } else {
            scaledBitmap = Bitmap.createBitmap(def);
        }


        // Here the mask is drawn with DST_OUT, which clears the result, back image included,
        // wherever the mask is opaque and keeps it where the mask is transparent.
        if (mMaskImage != null) {
            Bitmap maskBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas maskCanvas = new Canvas(maskBitmap);
            maskCanvas.drawBitmap(mMaskImage, 0, 0, new Paint());

            // Paint the bitmap with mask into the result
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            // Centers the icon. For a 192-pixel back and a 153-pixel icon, the offset is (192 -
            // 153) / 2 = 19.
            canvas.drawBitmap(scaledBitmap, (w - scaledBitmap.getWidth()) / 2, (h - scaledBitmap.getHeight()) / 2, null);
            canvas.drawBitmap(maskBitmap, 0, 0, paint);
            paint.setXfermode(null);
        } else {
            // Without a mask, the back image itself is used as the mask with DST_IN. This keeps
            // only the pixels that lie inside the back image's opaque area, so the icon is clipped
            // to the back shape.
            Bitmap maskBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas maskCanvas = new Canvas(maskBitmap);
            maskCanvas.drawBitmap(backImage, 0, 0, new Paint());

            // Paint the bitmap with mask into the result
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawBitmap(scaledBitmap, (w - scaledBitmap.getWidth()) / 2, (h - scaledBitmap.getHeight()) / 2, null);
            canvas.drawBitmap(maskBitmap, 0, 0, paint);
            paint.setXfermode(null);
        }

        // paint the front if have one
        if (mFrontImage != null) {
            // The front image is drawn last, at the origin and unscaled, so it covers both the
            // icon and the back image.
            canvas.drawBitmap(mFrontImage, 0, 0, null);
        }
        return result;
    }
}
