package com.fenvolia.common.tasker;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Collection;

/**
 * One Tasker variable: its name (the prefix plus the annotation's name, with "()" when it holds
 * several values), its label, and, when it comes from an annotated getter, how to read its value
 * from an object. Reading failures are thrown as IllegalArgumentException, which callers skip.
 */
public class TaskerVariableClass {
	private String originalName;
	private String label;
	private boolean multiple;
	private Method method;
	private Object variableThatCheckedWrapObject;

	public TaskerVariableClass(String name, String label) {
		this.originalName = name;
		this.label = label;
	}

	/**
	 * A getter that takes one parameter is called with variableThatCheckedWrapObject.
	 */
	public TaskerVariableClass(Context context, TaskerVariable annotation, String nameSpace, Method method, Object variableThatCheckedWrapObject) {
		this((nameSpace == null ? "" : nameSpace) + annotation.Name(), annotation.Label());
		this.method = method;
		this.variableThatCheckedWrapObject = variableThatCheckedWrapObject;
		Class<?> type = method.getReturnType();
		this.multiple = type.isArray() || Collection.class.isAssignableFrom(type);
	}

	public String getOriginalName() {
		return originalName;
	}

	/**
	 * Variables holding several values are named with "()", the form Tasker and the fields-to-get
	 * lists use for them.
	 */
	public String getName() {
		return originalName + (multiple ? "()" : "");
	}

	public String getLabel() {
		return label;
	}

	public boolean isMultiple() {
		return multiple;
	}

	public boolean getMultiple() {
		return multiple;
	}

	public void setMultiple(boolean multiple) {
		this.multiple = multiple;
	}

	public boolean isCalendar() {
		return method != null && Calendar.class.isAssignableFrom(method.getReturnType());
	}

	public boolean isJson() {
		return method != null && (JSONObject.class.isAssignableFrom(method.getReturnType()) || JSONArray.class.isAssignableFrom(method.getReturnType()));
	}

	/**
	 * No API limits are declared on the annotation, so every variable applies from API 1 up.
	 */
	public int getMinApi() {
		return 1;
	}

	public int getMaxApi() {
		return Integer.MAX_VALUE;
	}

	private Object invoke(Object object) {
		if (method == null)
			throw new IllegalArgumentException("Variable " + originalName + " has no getter");
		try {
			if (method.getParameterTypes().length == 1)
				return method.invoke(object, variableThatCheckedWrapObject);
			return method.invoke(object);
		} catch (IllegalAccessException e) {
			throw new IllegalArgumentException(e);
		} catch (InvocationTargetException e) {
			throw new IllegalArgumentException(e.getCause() != null ? e.getCause() : e);
		}
	}

	public String getValue(Object object) {
		Object value = invoke(object);
		return value == null ? null : value.toString();
	}

	public Calendar getValueCalendar(Object object) {
		Object value = invoke(object);
		return value instanceof Calendar ? (Calendar) value : null;
	}

	/**
	 * Arrays and collections give one string per element; a single value gives a one-element
	 * array; null stays null.
	 */
	public String[] getValueArray(Object object) {
		Object value = invoke(object);
		if (value == null)
			return null;
		if (value instanceof Collection<?>) {
			Collection<?> collection = (Collection<?>) value;
			String[] result = new String[collection.size()];
			int i = 0;
			for (Object item : collection) {
				result[i++] = item == null ? null : item.toString();
			}
			return result;
		}
		if (value.getClass().isArray()) {
			int length = Array.getLength(value);
			String[] result = new String[length];
			for (int i = 0; i < length; i++) {
				Object item = Array.get(value, i);
				result[i] = item == null ? null : item.toString();
			}
			return result;
		}
		return new String[]{value.toString()};
	}

	/**
	 * The form Tasker takes for relevant variables: "%name\nLabel\n".
	 */
	@Override
	public String toString() {
		return "%" + getName() + "\n" + (label == null ? "" : label) + "\n";
	}
}
