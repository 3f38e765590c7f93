/*
 * Runtime class annotation whose Version is the SQLite database version AutoDB opens; raising it
 * triggers onUpgrade.
 */
package com.fenvolia.common8.db.autodb;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AutoDBClass {
    int Version() default 1;

}
