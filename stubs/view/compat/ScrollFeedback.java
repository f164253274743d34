// Stand-in for AndroidX core's scroll feedback provider interface (not in core 1.9.0): only the
// members ScrollFeedbackDelegate implements.
package view.compat;

public interface ScrollFeedback {
    void onScrollLimit(int inputDeviceId, int source, int axis, boolean isStart);

    void onScrollProgress(int inputDeviceId, int source, int axis, int deltaInPixels);
}
