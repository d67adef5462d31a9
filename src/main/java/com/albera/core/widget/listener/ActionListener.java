/*
 * Callback with a single action that takes no arguments.
 */
package com.albera.core.widget.listener;

public interface ActionListener {

    void onAction();

}
