package com.wt.meihekou.app;

import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.valtavia.library.BaseApp;

/**
 * The app's Application. The code reads the screen's size, dp2px and the running instance through it
 * (BaseApp's); the OkGo replacement makes its OkHttp client on first use. It gives every SmartRefreshLayout
 * its header and footer, without which the layout never refreshes nor loads more.
 */
public class Apps extends BaseApp {

    static {
        // A static block sets the creators when the class loads, before any SmartRefreshLayout is
        // built; they apply only to layouts that set no header or footer of their own.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator((context, layout) -> new ClassicsHeader(context));
        SmartRefreshLayout.setDefaultRefreshFooterCreator((context, layout) -> new ClassicsFooter(context));
    }
}
