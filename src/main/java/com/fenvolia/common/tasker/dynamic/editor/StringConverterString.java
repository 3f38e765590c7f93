package com.fenvolia.common.tasker.dynamic.editor;

/**
 * Text values are stored as they are, in both directions.
 */
public class StringConverterString extends StringConverter<String> {
    @Override
    public String convert(String value, String separator) {
        return value;
    }
}
