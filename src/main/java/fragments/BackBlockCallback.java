/*
 * Back-press callback, enabled from construction, whose empty handler consumes every back press it
 * receives.
 */
package fragments;

import androidx.activity.OnBackPressedCallback;

final class BackBlockCallback extends OnBackPressedCallback {

    BackBlockCallback() {
        super(true);
    }

    // Swallows back presses
    @Override
    public void handleOnBackPressed() {
    }
}
