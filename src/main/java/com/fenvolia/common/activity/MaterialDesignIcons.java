/*
 * A plain list of MaterialDesignIcon items with no added behavior.
 */
package com.fenvolia.common.activity;

import java.util.ArrayList;

public class MaterialDesignIcons extends ArrayList<MaterialDesignIcon>{
}
