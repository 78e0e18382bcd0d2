package com.talrabex.insight.server;

/**
 * Writes debug messages to the error stream.
 */
public class Debug
{
    /**
     * level is not used, so every message is printed.
     */
    public static void debugOut(String msg, int level)
    {
        System.err.println(msg);
    }
}
