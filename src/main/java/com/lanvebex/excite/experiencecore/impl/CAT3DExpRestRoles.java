package com.lanvebex.excite.experiencecore.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class CAT3DExpRestRoles {
	// Singleton instance
	static private CAT3DExpRestRoles mp_instance = new CAT3DExpRestRoles();

    /**
     * @return mp_instance the unique instance
     */
    public static CAT3DExpRestRoles getInstance()
    {
        return mp_instance;
    }

	/**
	 * Keys are numeric role IDs held as strings. Values are role names.
	 */
	private Map<String, String> m_roles = new HashMap<String, String>();

	private CAT3DExpRestRoles()
    {
		m_roles.put("574", "V_DEtoContextAsset");
		m_roles.put("575", "V_DEtoWIPAsset");
		m_roles.put("576", "V_DEtoCoW");
	}

	/**
	 * Reverse lookup by linear scan. Returns null when no name matches.
	 */
	public String getRoleID(String roleName)
	{
		String roleID = null;
		for(Map.Entry<String, String> role : this.m_roles.entrySet())
		{
			if(role.getValue().equals(roleName))
			{
				roleID = role.getKey();
				break;
			}
		}
		return roleID;
	}

	public String getRoleName(String roleID)
	{
		return this.m_roles.get(roleID);
	}

	/**
	 * An empty role is rejected with 400. Index 0 of the result is the role ID and index 1 the
	 * name. A null in either gives 400 "role not recognized".
	 */
	public ArrayList<String> getRoleKeyName(String role) throws CAT3DExpRestException {
		if(role.isEmpty()) throw new CAT3DExpRestExceptionParameter(400, CAT3DExpRestErrors.ERROR_PARAM_INVALIDDATA, "Role cannot be empty");
		ArrayList<String> roleKeyName = new ArrayList<String>();
		boolean isDigit = true;
		// The role is treated as an ID only when every character is a digit.
		for(int i = 0 ; i< role.length(); i++) {
			if(!Character.isDigit(role.charAt(i))) isDigit = false;
		}

		//If it is digit, role is the role key and we can retrieve role's name
		if(isDigit) {
			roleKeyName.add(role);
			roleKeyName.add(this.getRoleName(role));
		}
		//If is not digit, role is the role name and we can directly retrieve roles ID
		else {
			roleKeyName.add(this.getRoleID(role));
			roleKeyName.add(role);
		}

		if(roleKeyName.get(0) == null || roleKeyName.get(1) == null)
			throw new CAT3DExpRestExceptionParameter(400, CAT3DExpRestErrors.ERROR_PARAM_ROLE_NOT_RECOGNIZED, "Can't find a match key or value for role "+role);
		return roleKeyName;
	}
}
