package com.fenvolia.autoapps;

/**
 * Arguments shared by the controls of a list of AutoApps.
 */
public class AutoAppArgs {
}
