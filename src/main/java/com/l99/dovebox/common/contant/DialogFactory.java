package com.l99.dovebox.common.contant;

/**
 * The factories now live in com.l99.dovebox.common.dialog.DialogFactory; this name stays for the
 * callers that import it (the static methods are inherited).
 */
public class DialogFactory extends com.l99.dovebox.common.dialog.DialogFactory {
}
