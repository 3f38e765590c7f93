package com.fenvolia.common.tasker.dynamic;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a public getter of a TaskerDynamicInput as one input field of the dynamic Tasker screen.
 * Texts are string resource ids. Unset ints and strings hold the markers that
 * TaskerDynamicInput.isNull recognises, so "not given" can be told apart from 0 or "".
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface TaskerInput {
    /** Title of the field (string resource). */
    int Name();

    /** Summary shown under the title (string resource). */
    int Description() default 141412421;

    /** Text used when the field has no value (string resource). */
    int DefaultValue() default 141412421;

    /** Hint of the text box (string resource). */
    int Hint() default 141412421;

    /** Icon of the field (drawable resource). */
    int Icon() default 141412421;

    /** Position of the field on its screen, ascending. */
    int Order() default 0;

    /** Fixed "key:label" options; the field then becomes a list. */
    String[] Options() default {"!)!$)=!\"/$)=/)!="};

    /** Name of a root method that returns the options (String[] or TaskerInputOption[]). */
    String OptionsDynamic() default "!)!$)=!\"/$)=/)!=";

    /** Name of a root method that turns a stored option key into the text shown in the blurb. */
    String OptionsBlurb() default "!)!$)=!\"/$)=/)!=";

    /** Name of a root method called when the user changes this field. */
    String OnPrefChanged() default "!)!$)=!\"/$)=/)!=";

    /** Key suffix for the preferences of a nested (category or screen) input. */
    String ObjectKey() default "!)!$)=!\"/$)=/)!=";

    boolean IsOptionsMultiple() default false;

    /** The getter returns a nested TaskerDynamicInput shown as a category. */
    boolean IsCategory() default false;

    /** The getter returns a nested TaskerDynamicInput shown as its own screen. */
    boolean IsScreen() default false;

    boolean IsHidden() default false;

    /** The value of this field separates the items of array fields. */
    boolean IsSeparator() default false;

    boolean IsFile() default false;

    boolean IsFileMultiple() default false;

    boolean IsFileIpack() default false;

    boolean IsFileURL() default true;

    boolean IsFileLocal() default true;

    /** Mime type the file browser filters on. */
    String FileType() default "*/*";

    boolean IsColor() default false;

    boolean HasColorTransparency() default false;

    boolean IsSound() default false;

    boolean IsVibration() default false;

    boolean IsAppPackage() default false;

    boolean IsAppName() default false;
}
