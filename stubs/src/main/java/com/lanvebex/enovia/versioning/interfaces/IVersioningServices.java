// Stand-in for the platform versioning services; the real one ships with the platform.
package com.lanvebex.enovia.versioning.interfaces;

import com.lanvebex.enovia.versioning.util.ENOVersioningException;
import com.lanvebex.enovia.versioning.util.ENOVersioningSemanticRelationType;

import java.util.Map;

import matrix.db.Context;

public interface IVersioningServices
{
    IRequestAddVersion newRequestAddVersion(String copyFromId, String policy, Map<String, ENOVersioningSemanticRelationType> relations);

    void addVersions(Context context, String comment, int options, Map<String, IRequestAddVersion> requests) throws ENOVersioningException;
}
