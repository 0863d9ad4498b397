package com.valtavia.library.weight.loading;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.valtavia.library.R;

/**
 * The one loading dialog of the app: a spinner with a message. show replaces the one shown before;
 * dismiss closes it if it was shown for that context.
 */
public class LoadingDialog extends Dialog {
    /**
     * Static, so at most one loading dialog exists; it keeps its context alive until dismiss
     * clears it.
     */
    private static LoadingDialog dialog;
    private static Context owner;

    private LoadingDialog(Context context) {
        // The context must be an Activity for show to work; an Application context has no window
        // token.
        super(context, R.style.BaseDialogTheme);
        setContentView(R.layout.base_loading_layout);
    }

    /**
     * @param touchOutside whether a touch outside closes it
     * @param cancelable   whether back closes it
     */
    public static void show(Context context, String message, boolean touchOutside, boolean cancelable) {
        // A dialog shown for another context is closed too; that context's later dismiss then does
        // nothing, since owner has changed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new LoadingDialog(context);
        owner = context;
        ((TextView) dialog.findViewById(R.id.base_loading_text)).setText(message);
        dialog.setCanceledOnTouchOutside(touchOutside);
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    public static void dismiss(Context context) {
        // Compared by identity: only the context passed to show closes it. The fields are cleared
        // even when back or a touch outside has already closed it.
        if (dialog != null && owner == context) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
            owner = null;
        }
    }
}
