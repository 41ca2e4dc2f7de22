/*
 * Stand-in for the repackaged androidx WindowInsetsCompat: wraps the platform's WindowInsets.
 */
package tds.androidx.core.view;

import android.view.WindowInsets;

public final class WindowInsetsCompat {
    public static final WindowInsetsCompat CONSUMED = new WindowInsetsCompat(WindowInsets.CONSUMED);

    private final WindowInsets insets;

    WindowInsetsCompat(WindowInsets insets) {
        this.insets = insets;
    }

    WindowInsets toWindowInsets() {
        return insets;
    }
}
