/*
 * Runtime field annotation marking a column: Name overrides the column name, IsId marks the key,
 * Version goes to onUpgrade, and AutoGenerateId fills null ids.
 */
package com.fenvolia.common8.db.autodb;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface AutoDBField {
    static final String NULL_NAME = "";

    String Name() default NULL_NAME;
    boolean IsId() default false;
    int Version() default 1;

    boolean AutoGenerateId() default true;
}
