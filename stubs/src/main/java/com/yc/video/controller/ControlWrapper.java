/*
 * Plain stand-in of the video player library's handle that control components use (not served by the registry),
 * written from the app's callers.
 */
package com.yc.video.controller;

import com.yc.video.ui.view.BasisVideoController;

public class ControlWrapper {
    private final BasisVideoController mController;

    public ControlWrapper(BasisVideoController controller) {
        mController = controller;
    }

    /** Asks the controller to report the play progress to its components. */
    public void startProgress() {
        mController.startProgress();
    }
}
