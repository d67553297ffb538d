// Stand-in for the platform model's stream checkout services; the real one ships with the
// platform.
package com.lanvebex.platform.model.services;

import com.lanvebex.platform.model.itf.ICommonCheckoutTicketData;
import com.lanvebex.platform.model.itf.IStreamCheckoutInformations;
import com.lanvebex.platform.model.itf.nav.INavBusObject;

import java.util.List;

import matrix.db.Context;
import matrix.util.MatrixException;

public final class StreamCommonCheckoutProvider
{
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
        public IStreamCheckoutInformations buildWebFormatStreamCheckoutInfo(INavBusObject object, String streamId) throws MatrixException
        {
            throw new MatrixException("Kernel store is not available");
        }
    }

    public static final class StreamCommonCheckout
    {
        public ICommonCheckoutTicketData getCheckoutTicket(Context context, List<IStreamCheckoutInformations> infos, boolean zip) throws MatrixException
        {
            throw new MatrixException("Kernel store is not available");
        }
    }
}
