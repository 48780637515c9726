package com.garrevex.callbacks;

import com.garrevex.util.Types;

/**
 * Used for activities and fragments to display a message and reload content if required.
 */
public interface ContentCallback {
    /**
     * @param message The message to be displayed to the user.
     * @param level   The error level of the displayed message.
     */
    void displayResult(String message, Types.MessageLevel level);

    /**
     * Refresh the content of the current screen.
     */
    void refresh();
}
