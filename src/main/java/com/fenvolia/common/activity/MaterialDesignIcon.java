package com.fenvolia.common.activity;

/**
 * One Material Design icon, the element type of MaterialDesignIcons. No member of it is read
 * by the app's code.
 */
public class MaterialDesignIcon {
}
