/*
 * Fills a preference with a paired Bluetooth device, chosen from a list and stored either by name
 * or by MAC address. The whole choice runs as a chain of dialogs on one worker thread, and each
 * dead end calls setSelectedValue(null), which leaves the preference as it was.
 */
package com.fenvolia.common.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.preference.EditTextPreference;

import com.fenvolia.common.R;
import com.fenvolia.common.Util;
import com.fenvolia.common.action.Func2;
import com.fenvolia.common.dialogs.Dialog2Choices;
import com.fenvolia.common.dialogs.list.DialogList;
import com.fenvolia.common.dialogs.list.DialogListItem;
import com.fenvolia.common.tasker.PreferenceActivitySingle;

import java.util.Set;

public class BrowseForPairedBluetoothDevice extends BrowseForOptions {

    public BrowseForPairedBluetoothDevice(PreferenceActivitySingle activity, int requestCodeBrowseForFile, EditTextPreference pref) {
        super(activity, requestCodeBrowseForFile, pref);
    }

    @Override
    public String getQuestionTitle() {
        return context.getString(R.string.bluetooth_device);
    }

    @Override
    public String getQuestionText() {
        return context.getString(R.string.do_you_want_help_bluetooth_device);
    }

    @Override
    public void showOptions() {
        // A worker thread is needed because DialogList.show and Dialog2Choices.show return the
        // user's answer directly.
        new Thread() {
            public void run() {
                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                // getDefaultAdapter returns null when the device has no Bluetooth adapter.
                if(mBluetoothAdapter == null) {
                    setSelectedValue(null);
                    Util.showToastWithIconLong(context,"Bluetooth adapter not found. Is Bluetooth off?");
                    return;
                }
                Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
                // With no bonded devices there is nothing to list, so the user is asked to pair
                // one first.
                if (pairedDevices==null || pairedDevices.size()==0)
                {
                    setSelectedValue(null);
                    Util.showToastWithIconLong(context,"You don't have any paired devices. Please pair a device first to continue.");
                    return;
                }
                BluetoothDevice selectedDevice = DialogList.show(getContext(), context.getString(R.string.bluetooth_device), pairedDevices, new Func2<BluetoothDevice, DialogListItem>() {
                    @Override
                    public DialogListItem call(BluetoothDevice bluetoothDevice) throws Exception {
                        return new DialogListItem(bluetoothDevice.getAddress(), bluetoothDevice.getName(), null);
                    }
                }, new Func2<BluetoothDevice, String>() {
                    @Override
                    public String call(BluetoothDevice bluetoothDevice) throws Exception {
                        return bluetoothDevice.getAddress();
                    }
                });
                // A null selection means the list closed without a choice.
                if (selectedDevice==null)
                {
                    setSelectedValue(null);
                    return;
                }
                // The answer has three states: true stores the name, false stores the MAC address,
                // and null stores nothing.
                Boolean micChoice = Dialog2Choices.show(context, "Name or MAC", "Do you want to use this device's name or MAC Address?", "Name", "MAC");
                if (micChoice==null)
                {
                    setSelectedValue(null);
                    return;
                }
                if (micChoice) setSelectedValue(selectedDevice.getName());
                else setSelectedValue(selectedDevice.getAddress());

            }
        }.start();
    }

    @Override
    public String getAddOrReplaceQuestionText() {
        return null;
    }

    @Override
    protected String getExtraKey() {
        return null;
    }
}
