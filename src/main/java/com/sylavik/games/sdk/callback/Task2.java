/*
 * Single-method interface for a parameterless action run through execute.
 */
package com.sylavik.games.sdk.callback;

public interface Task2 {
    void execute();
}
