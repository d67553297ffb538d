// Stand-in for the platform model's object identifier; the real one ships with the platform.
package com.lanvebex.platform.model;

public final class Oxid
{
    private final String m_physicalId;

    public Oxid(String physicalId)
    {
        m_physicalId = physicalId;
    }

    public String getPhysicalId()
    {
        return m_physicalId;
    }
}
