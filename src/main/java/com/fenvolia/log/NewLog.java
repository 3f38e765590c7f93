/*
 * Empty event posted after JobInsertLog stores a row; it makes ActivityLogTabs reload.
 */
package com.fenvolia.log;

public class NewLog {

	public NewLog() {
		
	}

}
