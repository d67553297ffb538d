// Stand-in for the platform's REST application base class; the real one ships with the platform.
package com.lanvebex.platform.restServices;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import jakarta.ws.rs.core.Application;

/**
 * A JAX-RS application that registers the service classes its subclass lists.
 */
public abstract class ModelerBase extends Application
{
    public abstract Class<?>[] getServices();

    @Override
    public Set<Class<?>> getClasses()
    {
        return new LinkedHashSet<>(List.of(getServices()));
    }
}
