/*
 * Constants shared by the flowquery code: webview message codes 0, 1 and 2, and the string names
 * MAIN, HIDDEN and DIALOG.
 */
package com.ralvavo.common.flowquery;

public class FlowQueryCons {
	public final static int ERROR_WEBVIEW_MSG = 1;
	public final static int DEFALT_WEBVIEW_MSG = 0;
    public final static int LOADURL_WEBVIEW_MSG = 2;
	public static String MAIN = "MAIN";
	public static String HIDDEN = "HIDDEN";
	public static String DIALOG = "DIALOG";

}
