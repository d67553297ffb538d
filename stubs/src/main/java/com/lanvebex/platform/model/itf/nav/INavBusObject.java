// Stand-in for the platform model's navigation object; the real one ships with the platform.
package com.lanvebex.platform.model.itf.nav;

import com.lanvebex.platform.model.Oxid;

public interface INavBusObject
{
    Oxid getOxid();
}
