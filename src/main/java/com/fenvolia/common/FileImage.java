package com.fenvolia.common;

import android.content.Context;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.Charset;
import java.util.Locale;

/**
 * Tells what an image reference points to (a web URL, an android.resource URI, an "app-icon:"
 * package icon, an "icon-pack:" icon or a local file) and where its local copy lives. A web image
 * is cached in the app's private files under id, or under a name made from its URL.
 */
public class FileImage {

    private static final String FILE_PREFIX = "file://";

    private final Context context;
    private final String url;
    private final String id;

    public FileImage(Context context, String url) {
        this(context, url, null);
    }

    public FileImage(Context context, String url, String id) {
        this.context = context;
        this.url = url;
        this.id = id;
    }

    public boolean isWeb() {
        String lower = lower();
        return lower != null && (lower.startsWith("http://") || lower.startsWith("https://"));
    }

    public boolean isAndroidResource() {
        return hasScheme("android.resource");
    }

    public boolean isAppIcon() {
        return hasScheme("app-icon");
    }

    public boolean isIconPackIcon() {
        return hasScheme("icon-pack");
    }

    /**
     * Web images: their local cache path. App icons: the package. android.resource and icon-pack
     * URIs: as given. Anything else: the file path, without a file:// prefix. Null without a URL
     * (and, for the web, without an id).
     */
    public String getPath() {
        if (isWeb()) {
            String fileName = id != null ? id : getUrlFileName(url);
            return fileName == null ? null : getLocalImagePath(context, fileName);
        }
        if (url == null) return null;
        if (isAppIcon()) return Uri.parse(url).getSchemeSpecificPart();
        if (isAndroidResource() || isIconPackIcon()) return url;
        return url.startsWith(FILE_PREFIX) ? url.substring(FILE_PREFIX.length()) : url;
    }

    /**
     * Whether the local file (a web image's cached copy) is there.
     */
    public boolean exists() {
        if (isAppIcon() || isAndroidResource() || isIconPackIcon()) return false;
        String path = getPath();
        return path != null && new File(path).exists();
    }

    /**
     * Whether the file already is the private file named id, which the image content provider
     * serves.
     */
    public boolean isInMyContent() {
        String path = getPath();
        if (path == null || id == null || id.contains("/")) return false;
        return new File(path).getAbsolutePath().equals(new File(context.getFilesDir(), id).getAbsolutePath());
    }

    /**
     * A name containing "/" is already a full path; any other name is a file in the app's private
     * files folder.
     */
    public static String getLocalImagePath(Context context, String fileName) {
        if (fileName == null) return null;
        if (fileName.contains("/")) return fileName;
        return new File(context.getFilesDir(), fileName).getAbsolutePath();
    }

    /**
     * A file name for caching the image at url: "image" and the URL's MD5, plus the URL's
     * extension when it has a short one ("https://x/a.png?s=1" gives "image&lt;md5&gt;.png"). The
     * same URL always gives the same name; null gives null.
     */
    public static String getUrlFileName(String url) {
        if (url == null) return null;
        String md5 = MD5.calculateMD5(new ByteArrayInputStream(url.getBytes(Charset.forName("UTF-8"))));
        String extension = "";
        String lastSegment = Uri.parse(url).getLastPathSegment();
        if (lastSegment != null) {
            int dot = lastSegment.lastIndexOf('.');
            if (dot >= 0) {
                String candidate = lastSegment.substring(dot + 1);
                if (candidate.matches("[A-Za-z0-9]{1,5}")) extension = "." + candidate.toLowerCase(Locale.US);
            }
        }
        return "image" + md5 + extension;
    }

    private String lower() {
        return url == null ? null : url.toLowerCase(Locale.US);
    }

    private boolean hasScheme(String scheme) {
        String lower = lower();
        return lower != null && lower.startsWith(scheme + ":");
    }
}
