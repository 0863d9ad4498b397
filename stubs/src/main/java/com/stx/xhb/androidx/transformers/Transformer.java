/*
 * Stand-in of the XBanner library's page-effect names (not served by the registry): written from the app's
 * callers, which only ask for Default (a plain slide, no extra effect).
 */
package com.stx.xhb.androidx.transformers;

public enum Transformer {
    Default
}
