/*
 * Wraps the platform android.app.ProgressDialog in a DialogFragment: newInstance stores the
 * message in the fragment arguments, and onCreateDialog reads it back whenever the system rebuilds
 * the dialog.
 */
package jp.fenroria.maritime;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/**
 * 通信中に表示する進捗ダイアログ
 */
public class ProgressDialog extends DialogFragment {

    private static final String KEY_MESSAGE = "message";

    public static ProgressDialog newInstance(String message) {
        ProgressDialog dialog = new ProgressDialog();
        Bundle args = new Bundle();
        args.putString(KEY_MESSAGE, message);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The package-qualified name is required because this class shares the simple name
        // ProgressDialog.
        android.app.ProgressDialog dialog = new android.app.ProgressDialog(requireContext());
        dialog.setMessage(requireArguments().getString(KEY_MESSAGE));
        return dialog;
    }
}
