package com.soldevel.common.util;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import com.soldevel.common.widget.CheckableImageButton;

/**
 * Password field helpers.
 */
public class EditUtil {

    /**
     * Toggles the eye: checked shows the password in plain text, unchecked hides it. The cursor
     * stays at the end; with requestFocus the field also takes the focus.
     */
    public static void passwordVisibilityToggleRequested(CheckableImageButton eye, EditText password, boolean requestFocus) {
        // Toggled first so the checked state read below is the new one.
        eye.toggle();
        password.setTransformationMethod(eye.isChecked()
                ? HideReturnsTransformationMethod.getInstance()
                : PasswordTransformationMethod.getInstance());
        // Changing the transformation method can move the cursor; this puts it back after the last
        // character.
        password.setSelection(password.getText().length());
        if (requestFocus) {
            password.requestFocus();
        }
    }
}
