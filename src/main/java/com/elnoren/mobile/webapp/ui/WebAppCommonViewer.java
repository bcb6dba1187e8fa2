package com.elnoren.mobile.webapp.ui;

/**
 * The in-app web screen for course tool pages; it shows the page of the "webViewerParams" extra
 * as WebAppViewerActivity does.
 */
public class WebAppCommonViewer extends WebAppViewerActivity {
}
