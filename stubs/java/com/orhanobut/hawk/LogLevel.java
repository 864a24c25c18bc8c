// Stand-in for Hawk 1.x's LogLevel (only 2.x is served, with another API).
package com.orhanobut.hawk;

/**
 * Only FULL here; Hawk's LogLevel also has NONE.
 */
public enum LogLevel { FULL }
