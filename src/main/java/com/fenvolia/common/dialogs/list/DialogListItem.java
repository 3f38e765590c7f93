/*
 * Holds one entry of a dialog list: an id, a text, an optional command string, and an image kept
 * both as a URI string and as decoded bitmaps for the main image and a badge. Constructors and
 * setImage normalise the image source, the setImageOn… methods hand the bitmap and URI to
 * ImageManager for display, and getBitmap and getTextHtml fill their fields lazily on first read.
 */
package com.fenvolia.common.dialogs.list;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.text.Html;
import android.widget.ImageView;

import com.fenvolia.common.App;
import com.fenvolia.common.Util;
import com.fenvolia.common.web.ImageManager;
import com.squareup.picasso.Picasso;

public class DialogListItem {
    private String id;
    public String getId() {
        return id;
    }

    public String getCommand() {
        return command;
    }

    public DialogListItem setCommand(String command) {
        this.command = command;
        return this;
    }

    private String command;
    private Bitmap bitmap;
    private Bitmap bitmapBadge;

    private CharSequence textHtml;
    private String text;
    public String getImage() {
        return image;
    }

    public DialogListItem setImage(String image) {
        if (image!=null) {
            if (image.startsWith("/")) {
                image = "file://" + image;
            } else if (image.startsWith("android.resource://")) {
                try {
                    this.bitmap = ImageManager.getAndroidResourceBitmap(App.getContext(), image);
                }catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    Util.notifyException(App.getContext(),e);
                }
            }
        }
        this.image = image;
        return this;

    }

    private String image;

    public DialogListItem() {
    }

    public DialogListItem(String id, String text, String image) {
        this.id = id;
        this.text = text;
        setImage(image);
    }

    /**
     * Decodes the drawable resource and scales it to an imageSize by imageSize square; used by the
     * resource-id constructor, so such items carry a bitmap and no image URI.
     */
    private void setImage(int imageId, Integer imageSize) {
        Bitmap bitmap = ImageManager.drawableToBitmap(App.getContext().getResources().getDrawable(imageId));
        bitmap = ImageManager.resize(bitmap, imageSize, imageSize);
        this.bitmap = bitmap;
    }

    /**
     * Same decoding and square scaling as the private setImage, but the result is stored as the
     * badge bitmap.
     */
    public void setBadge(int imageId, Integer imageSize) {
        Bitmap badge = ImageManager.drawableToBitmap(App.getContext().getResources().getDrawable(imageId));
        badge = ImageManager.resize(badge,imageSize,imageSize);
        setBitmapBadge(badge);
    }



    public DialogListItem(String id, String text, int imageId, Integer imageSize) {
        this.id = id;
        this.text = text;
        setImage(imageId, imageSize);
    }

    /**
     * Uses the same string as both id and text, with no image.
     */
    public DialogListItem(String idAndText) {
        this(idAndText, idAndText, null);
    }




    /**
     * The bitmap, when present, and the image URI are both handed to ImageManager, which decides
     * how to show them; a null view is ignored so callers can pass an optional view.
     */
    public DialogListItem setImageOnView(ImageView view, int placeHolderId, Picasso picasso) {
        if (view == null)
            return this;
        ImageManager.setImageOnView(view, getBitmap(), getImage(), placeHolderId);
        return this;

    }

    /**
     * The badge has no URI form, so only its bitmap is passed.
     */
    public DialogListItem setImageOnBadgeView(ImageView view, int placeHolderId, Picasso picasso) {
        if (view == null)
            return this;
        ImageManager.setImageOnView(view, getBitmapBadge(), null, placeHolderId);

        return this;

    }

    public String getText() {
        return text;
    }

    public DialogListItem setText(String text) {
        this.text = text;
        return this;
    }

    /**
     * The first call that yields a non-null value fixes the cache: plain text when HTML is not
     * supported, otherwise the text parsed as HTML. Later calls return the cache whatever flag
     * they pass, even after setText. A null text leaves the cache null, so the next call tries
     * again.
     */
    public CharSequence getTextHtml(boolean supportsHtmlText) {
        if (textHtml == null) {
            if (!supportsHtmlText)
                textHtml = getText();
            else if (getText() != null) {
                textHtml = Html.fromHtml(getText());
            }

        }

        return textHtml;
    }

    /**
     * Falls back to getBitmapSpecific when no bitmap is set; a null result is not cached, so the
     * hook runs on every call until it returns a bitmap.
     */
    public Bitmap getBitmap() {
        if (bitmap == null)
            bitmap = getBitmapSpecific();
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmapBadge() {
        return bitmapBadge;
    }

    public void setBitmapBadge(Bitmap bitmapBadge) {
        this.bitmapBadge = bitmapBadge;
    }

    /**
     * Hook for subclasses that build their bitmap on demand; the base class returns none.
     */
    protected Bitmap getBitmapSpecific() {
        return null;
    }

}
