package com.talrabex.insight.server.util.metadata.tool;

import java.io.File;

/**
 * Creates the metadata tool: ExifTool (Debian's libimage-exiftool-perl).
 */
public class MetadataToolFactory
{
    private static final String DEFAULT_TOOL_NAME = "exiftool";

    /**
     * @return a tool that runs exiftool from the PATH.
     */
    public static MetadataTool getMetadataTool()
    {
        return getMetadataTool(null, null);
    }

    /**
     * @param installationDir the directory of the tool; null for the PATH.
     * @param toolName the tool's file name; null for exiftool.
     */
    public static MetadataTool getMetadataTool(String installationDir, String toolName)
    {
        String name = (toolName == null) ? DEFAULT_TOOL_NAME : toolName;
        // With a directory the command is a path such as dir/exiftool. Without one, the bare name
        // is looked up on the PATH when the process starts.
        return new MetadataTool((installationDir == null) ? name : new File(installationDir, name).getPath());
    }
}
