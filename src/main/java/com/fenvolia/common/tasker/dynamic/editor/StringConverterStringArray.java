/*
 * Splits a separated string into a String array and joins an array back into one string, both
 * through Util helpers using the caller's separator.
 */
package com.fenvolia.common.tasker.dynamic.editor;

import com.fenvolia.common.Util;

public class StringConverterStringArray extends StringConverter<String[]> {
    @Override
    public String[] convert(String value, String separator) {
        return Util.getArrayFromCsv(value, separator);
    }

    @Override
    public String convert(String[] value, String separator) {
        return Util.getCsvFromArrayList(value,separator);
    }


}
