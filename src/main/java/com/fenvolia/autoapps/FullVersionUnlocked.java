package com.fenvolia.autoapps;

/**
 * EventBus event posted when the hub answers that the app is licensed.
 */
public class FullVersionUnlocked {
}
