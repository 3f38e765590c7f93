package com.fenvolia.common.entities;

import android.widget.ImageView;

/**
 * A control that shows an image, so an image loaded later can be put into its view.
 */
public interface IControlWithImageView {

    ImageView getImageView();
}
