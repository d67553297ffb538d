// Stand-in for the platform model's navigation services; the real one ships with the platform.
package com.lanvebex.platform.model.services;

import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.nav.INavBusObject;

import matrix.db.Context;

public final class NavigationServicesProvider
{
    private NavigationServicesProvider()
    {
    }

    public static NavBusProvider getNavBusProvider()
    {
        return new NavBusProvider();
    }

    public static final class NavBusProvider
    {
        public INavBusObject createNavBusObject(Context context, Oxid oxid)
        {
            return () -> oxid;
        }
    }
}
