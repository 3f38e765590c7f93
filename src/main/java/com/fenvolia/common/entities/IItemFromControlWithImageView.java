package com.fenvolia.common.entities;

/**
 * An item that knows the control currently showing it, so an image that arrives later can be put
 * into that control's view. Null when no control shows the item.
 */
public interface IItemFromControlWithImageView {

    IControlWithImageView getControlWithImageView();
}
