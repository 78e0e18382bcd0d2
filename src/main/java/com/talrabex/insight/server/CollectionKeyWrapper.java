package com.talrabex.insight.server;

/**
 * The key that names the collection a batch belongs to.
 */
public class CollectionKeyWrapper
{
    protected String institutionID;
    protected String collectionID;
    protected String vcID;

    /**
     * Keeps the three ids as given, and none is checked for null.
     */
    public CollectionKeyWrapper(String institutionID, String collectionID, String vcID)
    {
        this.institutionID = institutionID;
        this.collectionID = collectionID;
        this.vcID = vcID;
    }
}
