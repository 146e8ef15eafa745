/*
 * Resizes an activity's content view so it fits above the soft keyboard. The constructor takes the
 * first child of the content frame and registers a global-layout listener. The first callback
 * records the view's full height, and every callback then runs compute. compute compares the
 * visible window frame with the root view height; when more than a quarter is hidden it sets the
 * view height to the visible part, otherwise it restores the full height. The content view must
 * already be set, since child 0 of the frame is required.
 */
package app.common.helpers;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public final class SoftKeyboardWatcher {

    public boolean firstLayout = true;

    public int fullHeight;

    public int lastVisibleHeight;

    public final View contentView;

    public final FrameLayout.LayoutParams contentLayoutParams;

    public SoftKeyboardWatcher(Activity activity) {
        contentView = ((FrameLayout) activity.findViewById(android.R.id.content))
                .getChildAt(0);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (firstLayout) {
                            fullHeight =
                                    contentView.getHeight();
                            firstLayout = false;
                        }
                        compute();
                    }
                });
        // Assigned after the listener is registered; this is safe because the listener only fires
        // on a later layout pass.
        contentLayoutParams = (FrameLayout.LayoutParams) contentView
                .getLayoutParams();
    }

    private void compute() {
        Rect rect = new Rect();
        contentView.getWindowVisibleDisplayFrame(rect);

        int visibleHeight = rect.bottom - rect.top;

        // Skipping unchanged heights matters because requestLayout below triggers another global
        // layout callback.
        if (visibleHeight == lastVisibleHeight) {
            return;
        }

        int rootHeight = contentView.getRootView().getHeight();
        int keypadHeight = rootHeight - visibleHeight;
        int height;

        // 说明键盘是弹出状态
        if (keypadHeight > rootHeight / 4) {
            height = rootHeight - keypadHeight;
        } else {
            height = fullHeight;
        }
        contentLayoutParams.height = height;
        contentView.requestLayout();

        lastVisibleHeight = visibleHeight;
    }




}
