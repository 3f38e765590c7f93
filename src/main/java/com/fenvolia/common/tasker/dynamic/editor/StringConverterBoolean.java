/*
 * Converts Boolean values to and from strings through Util helpers, passing null as the second
 * argument to Util.parseBoolean and ignoring the separator.
 */
package com.fenvolia.common.tasker.dynamic.editor;

import com.fenvolia.common.Util;

public class StringConverterBoolean extends StringConverter<Boolean> {
    @Override
    public Boolean convert(String value, String separator) {
        return Util.parseBoolean(value,null);
    }

    @Override
    public String convert(Boolean value, String separator) {
        return Util.getBooleanString(value);
    }


}
