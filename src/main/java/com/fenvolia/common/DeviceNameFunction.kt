/*
 * Returns the default Bluetooth adapter's name, or null when no adapter exists, through
 * getNullIfEmpty.
 */
package com.fenvolia.common

import android.bluetooth.BluetoothAdapter

object DeviceNameFunction : () -> String? {
    override fun invoke(): String? {
        val myDevice = BluetoothAdapter.getDefaultAdapter()
        return myDevice?.name.getNullIfEmpty()
    }
}
