package com.vivo.push;

/**
 * Stand-in for vivo push's action listener (a push service, served by no registry here). State 0
 * means the action succeeded.
 */
public interface IPushActionListener
{
    void onStateChanged(int state);
}
