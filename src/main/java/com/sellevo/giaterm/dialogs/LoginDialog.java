/*
 * Dialog fragment with no behaviour of its own beyond DialogFragment.
 */
package com.sellevo.giaterm.dialogs;

import androidx.fragment.app.DialogFragment;

public class LoginDialog extends DialogFragment {
}
