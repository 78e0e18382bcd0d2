package com.talrabex.insight.server;

import java.io.PrintWriter;
import java.io.StringWriter;

public class InsightUtilities
{
    /**
     * @return the stack trace of the given exception as a string.
     */
    public static String getStackTrace(Throwable ex)
    {
        // The trace includes the "Caused by" chain, as printStackTrace writes it.
        StringWriter writer = new StringWriter();
        ex.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
