package com.wt.meihekou.utils.share;

/**
 * The share helpers' dialog: BaseUiListener closes it when the QQ SDK answers. No share in this app shows a
 * progress dialog first, so there is nothing to close.
 */
class Util {

    /**
     * Has no effect: there is no dialog for it to close.
     */
    static void dismissDialog() {
    }
}
