// Stand-in for the platform versioning services' relation kinds; the real one ships with the
// platform.
package com.lanvebex.enovia.versioning.util;

public enum ENOVersioningSemanticRelationType
{
    /** The relation target is copied into the new version. */
    DUPLICATE
}
