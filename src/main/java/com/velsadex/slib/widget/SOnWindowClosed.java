package com.velsadex.slib.widget;

/**
 * Close callback of the prompt-like windows (SPromptWindow, SWaitingWindow, SPaletteWindow).
 * which is 0 when the window was dismissed, or 1 / 2 for the answer button that closed it.
 */
public interface SOnWindowClosed {
    void onClosed(int which);
}
