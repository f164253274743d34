/*
 * Adapts the platform ScrollFeedbackProvider to the ScrollFeedback interface for a
 * NestedScrollView. The provider is created once for the view in the constructor, and both
 * callbacks pass their arguments unchanged to it.
 */
package view.compat;

import android.view.ScrollFeedbackProvider;

import androidx.core.widget.NestedScrollView;

public final class ScrollFeedbackDelegate implements ScrollFeedback {
    public final ScrollFeedbackProvider provider;

    public ScrollFeedbackDelegate(NestedScrollView view) {
        this.provider = ScrollFeedbackProvider.createProvider(view);
    }

    @Override
    public final void onScrollLimit(int inputDeviceId, int source, int axis, boolean isStart) {
        this.provider.onScrollLimit(inputDeviceId, source, axis, isStart);
    }

    @Override
    public final void onScrollProgress(int inputDeviceId, int source, int axis, int deltaInPixels) {
        this.provider.onScrollProgress(inputDeviceId, source, axis, deltaInPixels);
    }
}
