/*
 * Array adapter that turns DialogListItem objects into row or cell views for the list dialogs. A
 * view is inflated from itemResId only when no recycled view is offered. Text size and an optional
 * pressed or selected background are applied just at that point. Every call, new or recycled, then
 * binds the item's image, its badge at one third of the image size, and its text and colour. Image
 * size, text size and text colour come from the DialogListItems collection, and images load
 * through the shared Picasso instance from ImageManager.
 */
package com.fenvolia.common.dialogs.list;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolia.common.R;
import com.fenvolia.common.web.ImageManager;
import com.fenvolia.common8.Api;
import com.squareup.picasso.Picasso;

public class DialogListArrayAdapter extends ArrayAdapter<DialogListItem> {
    private final Context context;
    /**
     * The same collection is handed to the ArrayAdapter superclass, so getItem(position) indexes
     * into it.
     */
    private DialogListItems objects;
    private int itemResId;
    private int size;
    private int textSize;
    private Integer selectedColor;
    private boolean useHtml;

    private Picasso picasso;

    public DialogListArrayAdapter(Context context, DialogListItems objects, int itemResId,boolean useHtml) {
        super(context, itemResId, objects);
        this.context=context;
        this.objects=objects;
        this.itemResId=itemResId;
        this.useHtml = useHtml;
        // An image size taken once from the collection and used for every row.
        this.size = objects.getImageSize();
        this.textSize = objects.getTextSize();
        // getTextHtml(useHtml) is called once per item before any row is drawn. The returned text
        // is not kept here.
        for (DialogListItem dialogListItem : objects) {
            dialogListItem.getTextHtml(useHtml);
        }
        this.picasso = ImageManager.getPicasso();

    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // first check to see if the view is null. if so, we have to inflate it.
        // to inflate it basically means to render, or show, the view.
        boolean initialized=convertView!=null;
        // Inflation and one-time styling happen only for fresh views. A recycled convertView keeps
        // the text size and background it got when it was first created.
        if (!initialized) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(itemResId, null);
            TextView textView = (TextView) convertView.findViewById(R.id.textViewText);
            // Zero means the collection set no size. The 16 sp default is written back to the
            // field, so later rows skip this check.
            if (textSize == 0) textSize = 16;
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
            FrameLayout frame = convertView.findViewById(R.id.frame);
            // The StateListDrawable uses the first state set that matches. The coloured drawable
            // is listed for checked, selected, activated and pressed. The empty state set comes
            // last and matches everything else with transparency.
            if (selectedColor != null) {
                StateListDrawable selector = new StateListDrawable();
                ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
                ColorDrawable selectorColorDrawable = new ColorDrawable(selectedColor);
                selector.addState(new int[] { android.R.attr.state_checked }, selectorColorDrawable);
                selector.addState(new int[] { android.R.attr.state_selected }, selectorColorDrawable);
                selector.addState(new int[] { android.R.attr.state_activated }, selectorColorDrawable);
                selector.addState(new int[] { android.R.attr.state_pressed }, selectorColorDrawable);
                selector.addState(new int[0], colorDrawable);
                // View.setBackground exists only from API 16 (Jelly Bean), so older devices use
                // the deprecated setBackgroundDrawable.
                if (Api.isBelow(Build.VERSION_CODES.JELLY_BEAN)){
                    //noinspection deprecation
                    frame.setBackgroundDrawable(selector);
                }
                else
                    frame.setBackground(selector);

            }
        }

        // The lookups are repeated for every call because a recycled view may have held a
        // different item.
        TextView textView = (TextView) convertView.findViewById(R.id.textViewText);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);
        ImageView imageViewBadge = (ImageView) convertView.findViewById(R.id.imageViewBadge);

        //  Now obtain the element for this particular convertView, viz., position
        DialogListItem element = getItem(position);
        element.setImageOnView(imageView, size,picasso);
        // Integer division. A 96-pixel image gets a 32-pixel badge, and a 100-pixel one gets 33.
        element.setImageOnBadgeView(imageViewBadge, size / 3, picasso);

        // A null text hides the label. The else branch sets it back to VISIBLE because a recycled
        // view may have been hidden by an earlier item.
        if (element.getText() == null)
            textView.setVisibility(View.GONE);
        else {

            CharSequence nextText = element.getTextHtml(useHtml);
            textView.setText(nextText);
            Integer textColor = objects.getTextColor();
            // Without a collection colour, the layout's own text colour stays in effect.
            if (textColor!=null) {
                textView.setTextColor(textColor);

            }
            textView.setVisibility(View.VISIBLE);
        }

        return convertView;
    }
}
