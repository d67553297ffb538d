// Stand-in for the platform model's stream checkout services, on the in-memory kernel Store. The
// real one ships with the platform.
package com.lanvebex.platform.model.services;

import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.ICommonCheckoutTicketData;
import com.lanvebex.platform.model.itf.IStreamCheckoutInformations;
import com.lanvebex.platform.model.itf.nav.INavBusObject;

import java.util.ArrayList;
import java.util.List;

import matrix.db.Context;
import matrix.db.Store;
import matrix.util.MatrixException;

public final class StreamCommonCheckoutProvider
{
    /** The file server (FCS) the tickets are for: the setting fcs.url, by default this machine. */
    static final String FCS_URL = System.getProperty("fcs.url", "http://localhost:8080/fcs");

    private StreamCommonCheckoutProvider()
    {
    }

    public static StreamCheckoutInfosBuilder getStreamCheckoutInfosBuilder()
    {
        return new StreamCheckoutInfosBuilder();
    }

    public static StreamCommonCheckout getStreamCommonCheckout()
    {
        return new StreamCommonCheckout();
    }

    public static final class StreamCheckoutInfosBuilder
    {
        /** Names the object's web-format stream: its file whose name contains "Expjson". */
        public IStreamCheckoutInformations buildWebFormatStreamCheckoutInfo(INavBusObject object, String streamId) throws MatrixException
        {
            Oxid oxid = object.getOxid();
            synchronized (Store.get())
            {
                for (String filename : Store.get().object(oxid.getPhysicalId()).files.keySet())
                {
                    if (filename.contains("Expjson"))
                    {
                        return new IStreamCheckoutInformations()
                        {
                            public Oxid getOxid() { return oxid; }
                            public String getFilename() { return filename; }
                        };
                    }
                }
            }
            throw new MatrixException("Business Object '" + oxid.getPhysicalId() + "' has no web-format stream");
        }
    }

    public static final class StreamCommonCheckout
    {
        /** A ticket naming each file as "physicalid/filename", one per line, for the FCS. */
        public ICommonCheckoutTicketData getCheckoutTicket(Context context, List<IStreamCheckoutInformations> infos, boolean zip) throws MatrixException
        {
            List<String> files = new ArrayList<>();
            for (IStreamCheckoutInformations info : infos) files.add(info.getOxid().getPhysicalId() + "/" + info.getFilename());
            String ticket = String.join("\n", files);
            return new ICommonCheckoutTicketData()
            {
                public String getTicket() { return ticket; }
                public String getFcsUrl() { return FCS_URL; }
            };
        }
    }
}
