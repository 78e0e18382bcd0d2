package com.talrabex.insight.server.util.metadata;

/**
 * One metadata tag of a file: its name and its value.
 */
public class Tag
{
    protected String tagName;
    protected String value;

    public Tag(String tagName, String value)
    {
        this.tagName = tagName;
        this.value = value;
    }

    public String getTagName()
    {
        return tagName;
    }

    public String getValue()
    {
        return value;
    }

    public String toString()
    {
        // Gives the same "name : value" shape that MetadataTool reads from ExifTool.
        return tagName + " : " + value;
    }
}
