/*
 * An input method with no view of its own that turns key events into edits on the currently bound
 * field. Delete removes the selection or one character before the cursor, and any other code is
 * committed as the single character it encodes. The remaining keyboard callbacks do nothing.
 */
package com.fenvolia.common.clipboard

import android.inputmethodservice.InputMethodService
import android.inputmethodservice.Keyboard
import android.inputmethodservice.KeyboardView
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputConnection

class InputMethodServiceFenvolia : InputMethodService(), KeyboardView.OnKeyboardActionListener {
    public override fun onBindInput() {
        super.onBindInput()
    }

    /**
     * Returning null gives the service no input view of its own.
     */
    override fun onCreateInputView(): View? {
        return null
    }

    @Deprecated("Inherited")
    override fun onKey(primaryCode: Int, keyCodes: IntArray?) {
        // With no bound field there is nothing to edit, so the key is dropped.
        val inputConnection = currentInputConnection ?: return
        if (primaryCode == Keyboard.KEYCODE_DELETE) {
            // Committing an empty string replaces the selection, so delete erases the selection
            // when there is one and otherwise the one character before the cursor.
            if (TextUtils.isEmpty(inputConnection.getSelectedText(0))) inputConnection.deleteSurroundingText(1, 0)
            else inputConnection.commitText("", 1)
        }
        else inputConnection.commitText(primaryCode.toChar().toString(), 1)
    }

    @Deprecated("Inherited")
    override fun onText(text: CharSequence?) {

    }

    @Deprecated("Inherited")
    override fun swipeLeft() {

    }

    @Deprecated("Inherited")
    override fun swipeRight() {

    }

    @Deprecated("Inherited")
    override fun swipeDown() {

    }

    @Deprecated("Inherited")
    override fun swipeUp() {

    }

    @Deprecated("Inherited")
    override fun onPress(primaryCode: Int) {

    }

    @Deprecated("Inherited")
    override fun onRelease(primaryCode: Int) {

    }
}
