/*
 * Declares ArgsSelectedImage, an empty class with no members.
 */
package com.fenvolia.common.browseforstuff

class ArgsSelectedImage
