/*
 * Stand-in for the repackaged androidx OnApplyWindowInsetsListener.
 */
package tds.androidx.core.view;

import android.view.View;

public interface OnApplyWindowInsetsListener {
    WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets);
}
