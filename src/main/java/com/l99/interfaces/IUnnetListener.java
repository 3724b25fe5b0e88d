/*
 * Declares one callback, onReloadUser, with no arguments and no result.
 */
package com.l99.interfaces;

public interface IUnnetListener {

    void onReloadUser();
}
