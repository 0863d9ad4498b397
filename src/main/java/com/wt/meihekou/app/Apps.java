package com.wt.meihekou.app;

import com.valtavia.library.BaseApp;

/**
 * The app's Application. The code reads the screen's size, dp2px and the running instance through it
 * (BaseApp's); nothing else needs starting: the OkGo replacement makes its OkHttp client on first use.
 */
public class Apps extends BaseApp {
}
