package com.fenvolia.common.tasker;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a public getter whose value is handed to Tasker as a variable. Name is the variable name
 * (without % and prefix), Label what Tasker shows for it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface TaskerVariable {
	String Name();

	String Label();
}
