/*
 * Declares a callback with two no-argument methods, onConfirm and onCancel.
 */
package com.garrevex.callbacks;

public interface ActionListener {

    void onConfirm();

    void onCancel();
}
