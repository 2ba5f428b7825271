/*
 * Names the severity levels a popup can be shown with.
 */
package com.pelvovik.app.util;

public enum PopupType {
    INFO,
    WARNING,
    ERROR
}
