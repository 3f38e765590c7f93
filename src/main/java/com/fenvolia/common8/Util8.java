/*
 * Declares an empty public class in this package with no fields or methods.
 */
package com.fenvolia.common8;

public class Util8 {
}
