// Stand-in for the platform versioning services' factory: new versions are copies made on the
// in-memory kernel Store. The real one ships with the platform.
package com.lanvebex.enovia.versioning.factory;

import com.lanvebex.enovia.versioning.interfaces.IRequestAddVersion;
import com.lanvebex.enovia.versioning.interfaces.IVersioningServices;
import com.lanvebex.enovia.versioning.util.ENOVersioningException;
import com.lanvebex.enovia.versioning.util.ENOVersioningSemanticRelationType;

import java.util.LinkedHashMap;
import java.util.Map;

import matrix.db.Context;
import matrix.db.Store;
import matrix.util.MatrixException;

public final class VersioningFactory
{
    private VersioningFactory()
    {
    }

    public static IVersioningServices getVersioningServices() throws ENOVersioningException
    {
        return new VersioningServices();
    }

    private static final class VersioningServices implements IVersioningServices
    {
        @Override
        public IRequestAddVersion newRequestAddVersion(String copyFromId, String policy, Map<String, ENOVersioningSemanticRelationType> relations)
        {
            return new RequestAddVersion(copyFromId);
        }

        /**
         * Runs each request: a new object copied from its source (type, attributes, stream files),
         * derived from it, owned by the context's user, dated now, with the requested values.
         */
        @Override
        public void addVersions(Context context, String comment, int options, Map<String, IRequestAddVersion> requests) throws ENOVersioningException
        {
            Store store = Store.get();
            synchronized (store)
            {
                for (IRequestAddVersion request : requests.values())
                {
                    RequestAddVersion add = (RequestAddVersion) request;
                    Store.BusObject source;
                    try
                    {
                        source = store.object(add.getCopyFromId());
                    }
                    catch (MatrixException e)
                    {
                        throw new ENOVersioningException(e.getMessage());
                    }
                    Store.BusObject copy = new Store.BusObject();
                    copy.physicalid = Store.newId();
                    copy.type = source.type;
                    copy.name = source.type.toLowerCase() + "-" + copy.physicalid.substring(24);
                    copy.revision = "A";
                    copy.owner = context.getUser();
                    copy.originated = Store.now();
                    copy.modified = copy.originated;
                    copy.majorid = Store.newId();
                    copy.logicalid = Store.newId();
                    copy.attributes.putAll(source.attributes);
                    copy.attributes.put("PLMReference.V_DerivedFrom", source.physicalid);
                    copy.attributes.putAll(add.m_values);
                    copy.files.putAll(source.files);
                    store.objects.put(copy.physicalid, copy);
                    add.m_newVersionId = copy.physicalid;
                }
            }
        }
    }

    private static final class RequestAddVersion implements IRequestAddVersion
    {
        private final String m_copyFromId;
        private final Map<String, String> m_values = new LinkedHashMap<>();
        private String m_newVersionId = "";

        RequestAddVersion(String copyFromId)
        {
            m_copyFromId = copyFromId;
        }

        @Override
        public void putAttributeValue(String attribute, short kind, String value)
        {
            m_values.put(attribute, value);
        }

        @Override
        public char getType()
        {
            return 'B';
        }

        @Override
        public String getCopyFromId()
        {
            return m_copyFromId;
        }

        @Override
        public String getNewVersionId()
        {
            return m_newVersionId;
        }
    }
}
