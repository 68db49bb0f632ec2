/*
 * Minimal Fragment with two empty lifecycle hooks that subclasses can override.
 */
package android.app;

import android.os.Bundle;
import android.view.View;

public class Fragment {
    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onDestroyView() {
    }
}
