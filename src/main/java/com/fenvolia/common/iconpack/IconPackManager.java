/*
 * Finds installed icon packs by querying the activities that answer two theme intent actions, and
 * builds one IconPack per package, keyed by package name. The resulting map is cached in a
 * volatile field. A lazily created instance bound to the App context serves the calls. loadFromUri
 * maps a URI whose authority is a pack package and whose path is a drawable name to a bitmap from
 * that cached pack.
 */
package com.fenvolia.common.iconpack;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;

import com.fenvolia.common.App;
import com.fenvolia.reactive.rx.util.UtilRx;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class IconPackManager {
    /**
     * Null until the first getAvailableIconPacks call. A reload replaces the whole map and does
     * not change it in place.
     */
    private volatile HashMap<String, IconPack> iconPacks = null;
    private static IconPackManager iconPackManager;
    private Context mContext = null;

    private IconPackManager(Context context) {
        mContext = context;
    }

    /**
     * Created on first use with the App context; setContext can swap the context later.
     */
    public static IconPackManager get() {
        if (iconPackManager == null)
            iconPackManager = new IconPackManager(App.getContext());
        return iconPackManager;
    }

    /**
     * The pack is returned even when the label lookup fails; in that case its name stays null.
     */
    private static IconPack getIconPack(Context context, String packageName, IconPackManager manager) {
        IconPack iconPack = new IconPack(manager);
        iconPack.packageName = packageName;
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(iconPack.packageName, PackageManager.GET_META_DATA);
            iconPack.name = context.getPackageManager().getApplicationLabel(ai).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return iconPack;
    }

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public static Bitmap loadFromUri(String uri) {
        return loadFromUri(Uri.parse(uri));
    }

    public static Bitmap loadFromUri(Uri uri) {
        String iconPackPackage = uri.getAuthority();
        String icon = uri.getPath().substring(1);
        IconPack iconPack = get().getIconPackFromLoaded(iconPackPackage);
        if (iconPack == null)
            return null;

        return iconPack.loadBitmap(icon);
    }

    /**
     * Emits each known pack, or fails with ExceptionNoIconPacksExist when the map is empty.
     */
    public Observable<IconPack> getIconPacks(final boolean reload) {
        return UtilRx.doOnBackgroundThreadObservable()
                .flatMap(new Function<Object, Observable<IconPack>>() {
                    @Override
                    public Observable<IconPack> apply(Object o) throws Exception {
                        Collection<IconPack> iconPacks = getAvailableIconPacks(reload).values();
                        if (iconPacks.size() > 0) {
                            return Observable.fromIterable(iconPacks);
                        } else {
                            return Observable.error(new ExceptionNoIconPacksExist());
                        }
                    }
                });
    }

    /**
     * Results from both actions are merged, and a package found more than once keeps only its last
     * IconPack. A forced reload creates new IconPack objects, so the parsed state of the earlier
     * packs is not carried over.
     */
    public HashMap<String, IconPack> getAvailableIconPacks(boolean forceReload) {
        if (this.iconPacks == null || forceReload) {
            HashMap<String, IconPack> loaded = new HashMap<>();

            PackageManager packageManager = this.mContext.getPackageManager();
            Intent intent = new Intent("org.adw.launcher.THEMES");
            List<ResolveInfo> rinfo = packageManager
                    .queryIntentActivities(intent, PackageManager.GET_META_DATA);
            Intent goLauncherIntent = new Intent(
                    "com.gau.go.launcherex.theme");
            List<ResolveInfo> rinfoGoLauncherEx = packageManager
                    .queryIntentActivities(goLauncherIntent,
                            PackageManager.GET_META_DATA);

            List<ResolveInfo> finalRinfo =
                    new ArrayList<>(rinfo);
            finalRinfo.addAll(rinfoGoLauncherEx);

            for (ResolveInfo ri : finalRinfo) {
                IconPack iconPack = getIconPack(ri.activityInfo.packageName);
                if (iconPack != null) {
                    loaded.put(iconPack.packageName, iconPack);
                }
            }
            // The field is assigned only after the map is fully built, so readers never see a
            // half-filled map.
            this.iconPacks = loaded;
        }
        return this.iconPacks;
    }

    public IconPack getIconPackFromLoaded(String packageName) {
        return getAvailableIconPacks(false).get(packageName);
    }

    private IconPack getIconPack(String packageName) {
        return getIconPack(this.mContext, packageName, this);
    }
}
