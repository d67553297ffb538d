/*
 * Failure for which callers choose the HTTP status, internal code and detail text themselves.
 */
package com.lanvebex.excite.experiencecore.impl;

public class CAT3DExpRestExceptionParameter extends CAT3DExpRestException{

	public CAT3DExpRestExceptionParameter(int HTTPErrorCode, int internalErrorCode, String details)
	{
		super(HTTPErrorCode, internalErrorCode, details);
	}
}
