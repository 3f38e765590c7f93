/*
 * One row of the ad list, built from R.layout.control_ad, with a name, description and icon for an
 * Ad. The icon is loaded from its location through the shared Picasso instance. ArrayListAdapter
 * calls populateControl again when it reuses this row for another item, so every view is set on
 * each call.
 */
package com.fenvolia.common.adapter;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolia.common.R;
import com.fenvolia.common.control.ArrayListAdapterControl;
import com.fenvolia.common.entities.IControlWithImageView;
import com.fenvolia.common.web.ImageManager;

public class AdControl extends ArrayListAdapterControl<Ad, Ads, AdControl> implements IControlWithImageView {
    public AdControl(Activity context, Ad item, IArrayListAdapter<Ads, Ad> adapter) {
        super(context, item, adapter);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.control_ad;
    }

    @Override
    public void populateControl(Ad item) {
        TextView textViewDesc = (TextView) findViewById(R.id.textViewDesc);
        ImageView imageView = (ImageView) findViewById(R.id.imageViewIcon);
        TextView textViewName = (TextView) findViewById(R.id.textViewName);
        textViewDesc.setText(item.getDesc());
        ImageManager.getPicasso().load(item.getIcon()).into(imageView);
        textViewName.setText(item.getName());
    }

    @Override
    public ImageView getImageView() {
        // Looks the view up on each call rather than caching it.
        return (ImageView) findViewById(R.id.imageViewIcon);
    }
}
