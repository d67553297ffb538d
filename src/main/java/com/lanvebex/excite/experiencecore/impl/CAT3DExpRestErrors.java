/*
 * Maps internal numeric error codes to human-readable titles and turns an exception into a JSON
 * error message. The single instance is created eagerly in a static field, and its private
 * constructor fills the code-to-title map once. CAT3DExpRestException calls getTitleError in its
 * constructor, so each exception gets the title of its code when it is built. createJSONError
 * later reads the code, title and details back from the exception, serializes them as one JSON
 * object and logs it.
 */
package com.lanvebex.excite.experiencecore.impl;

import jakarta.json.Json;
import jakarta.json.JsonObjectBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * Singleton class providing the titles of the internal error codes and building JSON error messages.
 */
public final class CAT3DExpRestErrors
{
	// Singleton instance
	static private CAT3DExpRestErrors mp_instance = new CAT3DExpRestErrors();

    /**
     * @return mp_instance the unique instance
     */
    public static CAT3DExpRestErrors getInstance()
    {
        return mp_instance;
    }

    /**
     * Parameter error
     */
    public static final int ERROR_PARAM_MISSINGPARAM = 110;
    public static final int ERROR_PARAM_EMPTYPARAM = 111;
    public static final int ERROR_PARAM_FILENOTFOUND = 112;
    public static final int ERROR_PARAM_JSONFORMAT = 113;
    public static final int ERROR_PARAM_INVALIDDATA = 114;
    public static final int ERROR_PARAM_TOOMANYINPUT = 115;
    public static final int ERROR_PARAM_EXPTYPE_INVALID = 116;
    public static final int ERROR_PARAM_INVALID_POSITION = 117;
    public static final int ERROR_PARAM_ROLE_NOT_RECOGNIZED = 118;
    public static final int ERROR_PARAM_INVALID_ASSET = 119;
    /**
     * The numbering jumps from 119 to 130, 140 and 150. A new code of any group also needs a title
     * entry in the constructor, or getTitleError returns its fallback text for it.
     */
    public static final int ERROR_PARAM_INVALID_ACTOR_ID = 130;
    public static final int ERROR_PARAM_SEARCHARGUMENTS = 140;
	public static final int ERROR_PARAM_GET_SNAPSHOT = 150;

	/**
	 * Context error
	 */
	public static final int ERROR_CONTEXT_GET = 210;
    public static final int ERROR_CONTEXT_NULL = 211;
    public static final int ERROR_CONTEXT_START = 212;
    public static final int ERROR_CONTEXT_COMMIT = 213;
    public static final int ERROR_CONTEXT_ABORT = 214;
    public static final int ERROR_CONTEXT_SHUTDOWN = 215;

    /**
     * Server error
     */
    public static final int ERROR_INTERNAL = 220;
    /**
     * Despite its PARAM prefix, this code sits in the server block with value 221.
     * createExperience throws it with HTTP 500 when the template query returns an empty result or
     * fails.
     */
    public static final int ERROR_PARAM_EXPTYPE_TEMPLATE_NOT_FOUND = 221;
    public static final int ERROR_EXCLUSIVELOCK_RESOURCE = 222;
    public static final int ERROR_EXPCREATION = 223;

    /**
     * Authorization error
     */
    public static final int ERROR_GRANT_ACCESS = 230;

    /**
     * Instance field initializers run before the constructor body. The map therefore exists when
     * the constructor fills it, even though the instance is created from the static field declared
     * above.
     */
    private Map<Integer,String> m_internalErrorCodes = new HashMap<Integer, String>();

	private CAT3DExpRestErrors()
    {
    	m_internalErrorCodes.put(ERROR_PARAM_MISSINGPARAM, "Mandatory JSON value is missing");
		m_internalErrorCodes.put(ERROR_PARAM_EMPTYPARAM, "Mandatory JSON value is empty");
		m_internalErrorCodes.put(ERROR_PARAM_FILENOTFOUND, "JSON input file is missing");
		m_internalErrorCodes.put(ERROR_PARAM_JSONFORMAT, "Error found in JSON format");
		m_internalErrorCodes.put(ERROR_PARAM_INVALIDDATA, "Invalid data format");
		m_internalErrorCodes.put(ERROR_PARAM_TOOMANYINPUT, "Too much inputs");
		m_internalErrorCodes.put(ERROR_PARAM_EXPTYPE_INVALID, "Experience type invalid ");
		m_internalErrorCodes.put(ERROR_PARAM_INVALID_POSITION, "Invalid position format");
    	m_internalErrorCodes.put(ERROR_PARAM_ROLE_NOT_RECOGNIZED, "Can't find the matching role");
    	m_internalErrorCodes.put(ERROR_PARAM_INVALID_ASSET, "Invalid asset");
    	m_internalErrorCodes.put(ERROR_PARAM_INVALID_ACTOR_ID, "Invalid actor ID");
        m_internalErrorCodes.put(ERROR_PARAM_SEARCHARGUMENTS, "Error(s) found in search criteria");
        m_internalErrorCodes.put(ERROR_PARAM_GET_SNAPSHOT, "Failed to get snapshot");

		m_internalErrorCodes.put(ERROR_CONTEXT_GET, "Error while getting context");
        m_internalErrorCodes.put(ERROR_CONTEXT_NULL, "Context is null");
        m_internalErrorCodes.put(ERROR_CONTEXT_START, "Error found while starting context");
        m_internalErrorCodes.put(ERROR_CONTEXT_COMMIT, "Error while committing context");
        m_internalErrorCodes.put(ERROR_CONTEXT_ABORT, "Error while aborting context");
        m_internalErrorCodes.put(ERROR_CONTEXT_SHUTDOWN, "Error while shutting down context, this may result in a resource locked.");

		m_internalErrorCodes.put(ERROR_INTERNAL, "Internal Server Error");
    	m_internalErrorCodes.put(ERROR_PARAM_EXPTYPE_TEMPLATE_NOT_FOUND, "Template not found");
    	m_internalErrorCodes.put(ERROR_EXCLUSIVELOCK_RESOURCE, "Fail to lock resource");
    	m_internalErrorCodes.put(ERROR_EXPCREATION, "Experience creation error");

        m_internalErrorCodes.put(ERROR_GRANT_ACCESS, "Operation not authorized");
    }

	/**
	 * Goes through containsKey, then get. Every stored title is non-null, so the result is never
	 * null. For example, code 223 gives "Experience creation error", while an unknown code such as
	 * 999 gives "Unknow title error for code : 999".
	 */
	public String getTitleError(int errorCode) {
		String title ="";
        if (m_internalErrorCodes.containsKey(errorCode))
        {
        	title = m_internalErrorCodes.get(errorCode);
        }
        else
        {
        	title = "Unknow title error for code : "+Integer.toString(errorCode);
        }
        return title;
	}

	/**
	 * Produces an object with exactly three members. For example, the creation failure after
	 * addVersions yields {"code":223,"title":"Experience creation error","details":"Problem while
	 * adding version."}. JsonObjectBuilder.add rejects a null string value with a
	 * NullPointerException, so the exception's title and details must be non-null.
	 */
	public String createJSONError(CAT3DExpRestException exp)
	{
		JsonObjectBuilder error = Json.createObjectBuilder();
		error.add("code", exp.getInternalErrorCode());
		error.add("title", exp.getTitle());
		error.add("details", exp.getDetails());
		// build() may reset the builder, so build once
		String errorJSON = error.build().toString();
		// Logs the serialized error at error level, so the log holds the same text that is
		// returned to the caller.
		CAT3DExpRestLogger.logError(errorJSON);
		return errorJSON;
	}
}
