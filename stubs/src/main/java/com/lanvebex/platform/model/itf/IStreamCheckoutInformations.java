// Stand-in for the platform model's stream checkout information; the real one ships with the
// platform.
package com.lanvebex.platform.model.itf;

import com.lanvebex.platform.model.Oxid;

/**
 * Names one stream file of one object, to be checked out.
 */
public interface IStreamCheckoutInformations
{
    Oxid getOxid();

    String getFilename();
}
