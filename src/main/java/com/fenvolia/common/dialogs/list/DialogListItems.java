/*
 * Keeps a list of dialog items together with display settings shared by all of them: image size in
 * pixels, text size, an optional text color and whether the list may be filtered. Most
 * constructors fill missing sizes through init, while the array constructor builds one item per id
 * from parallel arrays.
 */
package com.fenvolia.common.dialogs.list;

import com.fenvolia.common.App;
import com.fenvolia.common.Util;
import com.fenvolia.common.UtilScreen;

import java.util.ArrayList;
import java.util.Collection;

public class DialogListItems extends ArrayList<DialogListItem> {
    private int imageSize;
    private Integer textColor;
    private int textSize;
    private boolean canBeFiltered;

    public DialogListItems() {
        this(null, null);
    }

    public DialogListItems(Collection<? extends DialogListItem> collection) {
        super(collection);
        init(null, null);
    }

    public DialogListItems(Integer imageSize, Integer textSize) {
        init(imageSize, textSize);
    }

    /**
     * Defaults are an image of 50 dp converted to pixels for the current screen and a text size of
     * 16.
     */
    private void init(Integer imageSize, Integer textSize) {
        if (imageSize == null) {
            imageSize = UtilScreen.dpToPixels(App.getContext(), 50);
        }

        if (textSize == null)
            textSize = 16;

        this.imageSize = imageSize;
        this.textSize = textSize;
    }

    /**
     * Sizes are taken as given here, without the init defaults. ids sets the item count; a shorter
     * titles or images array leaves later items without a title or image, e.g. three ids and two
     * titles give the third item a null title. Null or empty ids yield an empty list.
     */
    public DialogListItems(String[] ids, String[] titles, String[] images, int imageSize, String textColor, int textSize) {
        this.imageSize = imageSize;
        this.textSize = textSize;
        if (textColor != null)
            this.textColor = Util.parseColor(textColor);

        if (ids == null || ids.length == 0)
            return;

        if (titles == null)
            titles = new String[0];

        if (images == null)
            images = new String[0];

        for (int i = 0; i < ids.length; i++) {
            String id = ids[i];
            String title = null;
            if (titles != null && i < titles.length)
                title = titles[i];
            String image = null;
            if (images != null && i < images.length)
                image = images[i];

            add(new DialogListItem(id, title, image));

        }

    }

    public int getImageSize() {
        return imageSize;
    }

    public void setImageSize(int imageSize) {
        this.imageSize = imageSize;
    }

    public Integer getTextColor() {
        return textColor;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public boolean canBeFiltered() {
        return canBeFiltered;
    }

    public DialogListItems setCanBeFiltered(boolean canBeFiltered) {
        this.canBeFiltered = canBeFiltered;
        return this;
    }
}
