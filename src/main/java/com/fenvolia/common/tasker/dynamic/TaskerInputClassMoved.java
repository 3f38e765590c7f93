package com.fenvolia.common.tasker.dynamic;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Put on an input class whose fields were moved into nested inputs. Each entry is the new dotted
 * path of a moved field ("options.delay"); saved settings still holding the field at its old place
 * are rewritten to that path before they are read.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface TaskerInputClassMoved {
    String[] MovedKeys();
}
