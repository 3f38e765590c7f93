package com.fenvolia.common.logcat

/**
 * A logcat priority, with the letter a logcat filterspec gives it (tag:letter).
 */
enum class LogcatLevel(val value: String) {
    Verbose("V"), Debug("D"), Info("I"), Warning("W"), Error("E"), Fatal("F"), Silent("S")
}
