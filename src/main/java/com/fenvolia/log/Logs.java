package com.fenvolia.log;

import java.util.ArrayList;

/**
 * A list of log rows, newest first as LogDB reads them.
 */
public class Logs extends ArrayList<Log> {
	private static final long serialVersionUID = 3514265372146329771L;
}
