/*
 * Gives fragments a typed child-view lookup. viewById finds the view by ID, fails at once if it is
 * missing, and checks its class before returning it.
 */
package jp.fenroria.maritime.ui;

import android.view.View;

import androidx.core.util.Preconditions;
import androidx.fragment.app.Fragment;

/**
 * フラグメント基底クラス
 */
public class BaseFragment extends Fragment {
    protected <T> T viewById(View view, int id, Class<T> cls) {
        View v = view.findViewById(id);
        Preconditions.checkNotNull(v); // null参照であれば例外をスローする。
        return cast(v, cls);

    }

    private static <T> T cast(View v, Class<T> cls) {
        // isInstance is checked first so that a mismatch throws a ClassCastException whose message
        // names the expected class.
        if (cls.isInstance(v)) {
            return cls.cast(v);
        }
        throw new ClassCastException("View instance cannot cast to " + cls.getName() + ".");
    }
}
