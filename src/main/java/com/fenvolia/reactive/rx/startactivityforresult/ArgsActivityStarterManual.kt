/*
 * Launch description giving an activity class and optional extras, from which the starter builds
 * an Intent.
 */
package com.fenvolia.reactive.rx.startactivityforresult

import android.app.Activity
import android.os.Bundle

class ArgsActivityStarterManual(val activityClass: Class<out Activity>, val extras: Bundle? = null) : ArgsActivityStarter()
