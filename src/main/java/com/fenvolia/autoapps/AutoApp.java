/*
 * Describes one app of the AutoApps family and answers questions about it on the device: whether
 * its full or lite package is installed, and its name, launch activity, icon, version and release
 * stage. An instance is loaded from JSON through Gson's short serialized keys or built from a
 * context. Most lookups go through the Context given to a constructor or to setContext, so an
 * instance created by Gson needs setContext before use. Installation flags, resources, package
 * info, icon, name and activity are cached on first use in transient fields, which Gson neither
 * reads nor writes. Launching, enabling and icon display all branch on isInstalled.
 */
package com.fenvolia.autoapps;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.google.gson.annotations.SerializedName;
import com.fenvolia.analytics.Analytics;
import com.fenvolia.common.Advertisement;
import com.fenvolia.common.R;
import com.fenvolia.common.Util;
import com.fenvolia.common.dialogs.DialogOk;
import com.fenvolia.common.web.ImageManager;
import com.squareup.picasso.Transformation;

public class AutoApp {
    public static final String STARTING_APP_ANALYTICS = "StartingApp";

    /**
     * Picasso transformation for icons downloaded when no local drawable exists. It draws the
     * source onto a new bitmap of the same size and config through a zero-saturation color matrix,
     * then recycles the source, as Picasso expects when a transformation returns a different
     * bitmap.
     */
    private static final class GrayscaleTransformation implements Transformation {
        @Override
        public String key() {
            // A fixed key keeps Picasso's cached grayscale results apart from untransformed loads
            // of the same URL.
            return "grayscaleTransformation()";
        }
        @Override
        public Bitmap transform(Bitmap source) {
            int width, height;
            height = source.getHeight();
            width = source.getWidth();
            Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, source.getConfig());
            Canvas c = new Canvas(bmpGrayscale);
            Paint paint = new Paint();
            ColorMatrix cm = new ColorMatrix();
            cm.setSaturation(0);
            ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
            paint.setColorFilter(f);
            c.drawBitmap(source, 0, 0, paint);
            source.recycle();
            return bmpGrayscale;
        }


    }

    /**
     * Gson keys are single letters (p, n, a, l, d, b). Renaming a key breaks parsing of existing
     * JSON, while the Java field names can change freely.
     */
    @SerializedName("p")
    private String packageName;
    /**
     * Acts only when the full or lite package is present. It changes nothing locally; it sends a
     * broadcast carrying this app and the flag.
     */
    public void enableDisableApp(Activity activity, boolean isEnabled) {
        if (isInstalled()) {
            BroadcastReceiverAutoAppsActionRequestArgumentsEnableDisableApp requestArguments = new BroadcastReceiverAutoAppsActionRequestArgumentsEnableDisableApp(this, isEnabled);
            new BroadcastReceiverAutoAppsActionEnableDisableApp(activity).request(requestArguments);
        }
    }

    /**
     * Lazily filled caches. iconDrawable and resources stay null after a failed lookup and are
     * retried on the next call, while the two installed flags keep their first answer for the life
     * of the object.
     */
    private transient Drawable iconDrawable = null;
    private transient Boolean isAppInstalled = null;
    private transient Boolean isAppInstalledLite = null;
    private transient Resources resources = null;
    private transient PackageInfo packageInfo = null;
    @SerializedName("n")
    private String name;
    private transient String activity;

    @SerializedName("a")
    private boolean alphaFromResource;

    private transient Context context;
	private transient String packageUnderscores;

    @SerializedName("l")
    private String litePackage;

    @SerializedName("d")
    private String description;

	@SerializedName("b")
	private boolean betaFromResource;

    /**
     * Used by Gson; context stays null until setContext is called.
     */
    public AutoApp() {
    }

    /**
     * Describes the running app itself, taking its name and launch activity from this app's own
     * string resources.
     */
    public AutoApp(Context context) {
        setContext(context);
        String name = getContext().getString(R.string.app_name);
        String packageName = getContext().getPackageName();
        String activity = getContext().getString(R.string.launch_activity_class);
        setPackage(packageName).setName(name).setActivity(activity);
    }

    public AutoApp(Context context, String packageName, String activity, String name) {
        this(context, packageName);
        setActivity(activity).setName(name);
    }

    public AutoApp(Context context, String packageName) {
        setContext(context);
        setPackage(packageName);
    }

    /**
     * One static instance is shared by every AutoApp; the transformation keeps no per-call state.
     */
    private static GrayscaleTransformation grayscaleTransformation = new GrayscaleTransformation();

    /**
     * Mutates the given drawable by setting a color filter on it and returns that same object.
     */
    protected Drawable convertToGrayscale(Drawable d) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);

        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        d.setColorFilter(filter);

        return d;
    }

    @Override
    public boolean equals(Object o) {
        // Two apps are equal when getPackage returns the same string. hashCode uses the same
        // value, so instances behave consistently as set members and map keys.
        return ((AutoApp)o).getPackage().equals(getPackage());
    }

    public String getActivity() {
        // A null or empty activity triggers a lookup of launch_activity_class in the target
        // package's resources. If that fails (package missing, or id 0 making getString throw),
        // the stack trace is printed and the unchanged value is returned.
        if ("".equals(activity) || activity == null) {
            try {
                activity = getResourcesForPackage().getString(getResId("launch_activity_class", "string"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return activity;
    }

    public AutoApp setActivity(String activity) {
        this.activity = activity;
        return this;
    }

    public ComponentName getComponent() {
        String activity = getActivity();
        // A null result here makes getLaunchIntent fall back to the package manager.
        if (activity == null || "".equals(activity)) {
            return null;
        }
        return new ComponentName(getPackage(), activity);
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Drawable getDrawable() {
        if (iconDrawable == null) {
            Drawable drawableReturn = null;
            try {
                // First looks in this app's own drawables for one named after the package with
                // dots turned into underscores. For example, com.example.game becomes
                // com_example_game. getIdentifier returns 0 when no such drawable exists.
                String packageNameUnderscores = getPackage().replace(".", "_");
                int iconId = getContext().getResources().getIdentifier(packageNameUnderscores, "drawable", getContext().getPackageName());
                if (iconId == 0) {
                    // Falls back to the target package's ic_launcher. For a package that is not
                    // installed, getResourcesForPackage throws NameNotFoundException and the icon
                    // stays null.
                    iconId = getResId("ic_launcher", "drawable");
                    drawableReturn = getResourcesForPackage().getDrawable(iconId);
                } else {
                    drawableReturn = getContext().getResources().getDrawable(iconId);
                }
                // Bundled icons of apps that are not installed are shown in grayscale.
                if (!isInstalled()) {
                    drawableReturn = convertToGrayscale(drawableReturn);
                }
                iconDrawable = drawableReturn;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return iconDrawable;
    }

    public void setDrawableOnImageView(ImageView imageView) {
        Drawable drawable = getDrawable();
        // When no icon can be resolved, a PNG named after the package is downloaded and grayed
        // out.
        if(drawable==null) {
            String url = "https://apps.example/AutoApps/" + getPackage() + ".png";
            ImageManager.getPicasso().load(url).transform(grayscaleTransformation).into(imageView);
        } else {
            imageView.setImageDrawable(drawable);
        }

    }

    public Intent getLaunchIntent() {
        String packageName = getPackage();
        Intent intentLaunch = null;
        // An app that is not installed gets a market intent for its package instead of a launch
        // intent.
        if (!isInstalled()) {
            return Advertisement.getFullVersionFromMarketIntent(packageName);
        } else {
            // Prefers an explicit component built from the launch activity. Otherwise it asks the
            // package manager, which may return null.
            ComponentName component = getComponent();
            if (component != null) {
                intentLaunch = new Intent();
                intentLaunch.setComponent(component);
            } else {
                intentLaunch = getPackageManagerLaunchIntent();
            }
        }
        return intentLaunch;
    }

    public void launch() {
        Intent launchIntent = getLaunchIntent();
        // Any exception from tracking or from starting the activity ends in an error dialog naming
        // the app.
        try {
            Analytics.trackEvent(getContext(), STARTING_APP_ANALYTICS,getPackage());
            getContext().startActivity(launchIntent);
        } catch (Exception e) {
            DialogOk.show(getContext(),"Error","Couldn't launch " + getName() + ". Make sure you have the latest version installed");
        }
    }

    public String getName() {
        // A null or empty name is read from app_name in the target package's resources. On failure
        // the stack trace is printed and the old value is kept.
        if ("".equals(name) || name == null) {
            try {
                name = getResourcesForPackage().getString(getResId("app_name", "string"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return name;
    }

    public AutoApp setName(String name) {
        this.name = name;
        return this;
    }

    public String getPackage() {
        // Without a lite package, the full package is always returned. With one, the full package
        // wins only if it is installed; otherwise the lite package is returned whether or not it
        // is installed. So when both are missing, the market intent from getLaunchIntent points at
        // the lite package.
        if (getLitePackage()==null){
            return packageName;
        }
        if (isInstalledFull()){
            return packageName;
        }else if (isInstalledLite()){
            return litePackage;
        }else{
            return litePackage;
        }
    }

    public AutoApp setPackage(String packageName) {
        this.packageName = packageName;
        return this;
    }

    private String getLitePackage() {
        return litePackage;
    }

    private Intent getPackageManagerLaunchIntent() {
        return getContext().getPackageManager().getLaunchIntentForPackage(getPackage());
    }

	/**
	 * Uses the packageName field directly, unlike getPackage, and caches the result; packageName
	 * must be set before the first call.
	 */
	public String getPackageUnderscores(){
		if (packageUnderscores==null){
			packageUnderscores = packageName.replace(".", "_");
		}
		return packageUnderscores;
	}

    /**
     * Looks the name up in the target package's resources and returns 0 when it is absent.
     */
    private int getResId(String stringId, String type) throws PackageManager.NameNotFoundException {
        Resources res = getResourcesForPackage();
        return res.getIdentifier(stringId, type, getPackage());
    }

    public Resources getResourcesForPackage() throws PackageManager.NameNotFoundException {
        // Cached after the first successful load, so it stays tied to whatever getPackage returned
        // at that time.
        if (resources == null) {
            String packageName = getPackage();
            PackageManager pm = getContext().getPackageManager();
            resources = pm.getResourcesForApplication(packageName);
        }
        return resources;
    }

    public PackageInfo getInfoForPackage() throws PackageManager.NameNotFoundException {
        // Queried only when the app is installed. Otherwise it returns null without throwing, and
        // getVersion turns that into a null version.
        if (isInstalled() && packageInfo == null) {
            String packageName = getPackage();
            PackageManager pm = getContext().getPackageManager();
            packageInfo = pm.getPackageInfo(packageName, 0);
        }
        return packageInfo;
    }

    public boolean hasActivity() {
        return getActivity()!=null;
    }

    public boolean isAlpha() {
        // The serialized alpha flag forces true. Otherwise the installed version name decides, and
        // a null version is never alpha.
        if (!isAlphaFromResource())
            return AutoApps.isAlpha(getVersion());
        else
            return true;
    }

    @Override
    public int hashCode() {
        return getPackage().hashCode();
    }

    public boolean isEnabled() {
        // True for apps that are not installed, and for installed ones for which the package
        // manager has a launch intent.
        return !isInstalled() || getPackageManagerLaunchIntent() != null;
    }

    public boolean isInstalled() {
        return isInstalledFull() || isInstalledLite();
    }

    public boolean isInstalledFull(){
        // Checked once per object against the packageName field and then cached, so installs or
        // removals afterwards are not seen by this instance.
        if (isAppInstalled == null) {
            boolean app_installed;
            PackageManager pm = getContext().getPackageManager();
            try {
                pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                app_installed = true;
            } catch (PackageManager.NameNotFoundException e) {
                app_installed = false;
            }
            isAppInstalled = app_installed;
        }
        return isAppInstalled;
    }

    public boolean isInstalledLite(){
        if (isAppInstalledLite == null) {
            boolean app_installed;
            // A missing lite package counts as not installed.
            if (litePackage != null) {
                PackageManager pm = getContext().getPackageManager();
                try {
                    pm.getPackageInfo(litePackage, PackageManager.GET_ACTIVITIES);
                    app_installed = true;
                } catch (PackageManager.NameNotFoundException e) {
                    app_installed = false;
                }
            }else{
                app_installed = false;
            }
            isAppInstalledLite = app_installed;
        }
        return isAppInstalledLite;
    }

    @Override
    public String toString() {
        // The display text is the name, which may be null when it cannot be resolved.
        return getName();
    }

    public boolean isAutoAppsCompatible() {
        return isAutoAppsCompatible;
    }

    public void setAutoAppsCompatible(boolean autoAppsCompatible) {
        isAutoAppsCompatible = autoAppsCompatible;
    }

	private transient boolean isAutoAppsCompatible;

    public boolean isUnlockedByItself() {
        // Returns false whenever a context is set and Util.isBad reports true for it, regardless
        // of the stored flag.
        if (context!=null && Util.isBad(context)) return false;
        return isUnlockedByItself;
    }

    public void setUnlockedByItself(boolean unlockedByItself) {
        isUnlockedByItself = unlockedByItself;
    }

    private transient boolean isUnlockedByItself;

    public boolean isAlphaFromResource() {
        return alphaFromResource;
    }

	public boolean isBeta() {
		// Same pattern as isAlpha: the serialized beta flag forces true, otherwise the installed
		// version name is classified.
		if (!isBetaFromResource())
			return AutoApps.isBeta(getVersion());
		else
			return true;
	}

	public String getVersion() {
		try {
            PackageInfo packageInfo = getInfoForPackage();
            if (packageInfo==null) return null;
			return packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Util.notifyException(getContext(),e);
			return null;
		}
	}

	public boolean isBetaFromResource() {
		return betaFromResource;
	}

    public String getDescription() {
        return description;
    }
}
