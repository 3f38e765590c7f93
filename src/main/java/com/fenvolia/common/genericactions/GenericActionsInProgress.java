/*
 * Maps action ids to the subjects that signal when each action finishes.
 */
package com.fenvolia.common.genericactions;

import io.reactivex.subjects.CompletableSubject;

import java.util.HashMap;

public class GenericActionsInProgress extends HashMap<String, CompletableSubject> {
}
