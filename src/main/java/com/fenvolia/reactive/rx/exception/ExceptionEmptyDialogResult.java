/*
 * An unchecked exception type with no message or extra data.
 */
package com.fenvolia.reactive.rx.exception;

public class ExceptionEmptyDialogResult extends RuntimeException {
}
