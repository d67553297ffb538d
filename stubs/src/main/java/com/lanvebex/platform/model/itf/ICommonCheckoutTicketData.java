// Stand-in for the platform model's checkout ticket; the real one ships with the platform.
package com.lanvebex.platform.model.itf;

/**
 * A ticket that the file server (FCS) at the given URL redeems for the files it names.
 */
public interface ICommonCheckoutTicketData
{
    String getTicket();

    String getFcsUrl();
}
