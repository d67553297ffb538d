// Stand-in for the platform versioning services' request; the real one ships with the platform.
package com.lanvebex.enovia.versioning.interfaces;

/**
 * A request for a new version copied from an existing object, with attribute values to set on it.
 */
public interface IRequestAddVersion
{
    void putAttributeValue(String attribute, short kind, String value);

    /** 'B' for a request on a business object. */
    char getType();

    String getCopyFromId();

    /** The new object's id, once the request has been run. */
    String getNewVersionId();
}
