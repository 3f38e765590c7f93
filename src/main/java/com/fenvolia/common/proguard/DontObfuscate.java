/*
 * Member-less marker annotation kept at runtime, so reflection can detect it on annotated
 * elements.
 */
package com.fenvolia.common.proguard;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface DontObfuscate {
}
