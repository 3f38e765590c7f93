/*
 * Launch description that carries a ready-made Intent, used unchanged.
 */
package com.fenvolia.reactive.rx.startactivityforresult

import android.content.Intent

class ArgsActivityStarterIntent(val intent: Intent): ArgsActivityStarter()
