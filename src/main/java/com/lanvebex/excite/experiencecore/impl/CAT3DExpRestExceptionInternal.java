/*
 * Internal failure whose detail is "Something went wrong" in both constructors. Its title is reset
 * to "Internal Server Error" after the superclass lookup.
 */
package com.lanvebex.excite.experiencecore.impl;

public class CAT3DExpRestExceptionInternal extends CAT3DExpRestException{

	public CAT3DExpRestExceptionInternal()
	{
		super(500, CAT3DExpRestErrors.ERROR_INTERNAL, "Something went wrong");
		m_title = "Internal Server Error";
	}

	public CAT3DExpRestExceptionInternal(int HTTPErrorCode, int internalErrorCode)
	{
		super(HTTPErrorCode, internalErrorCode, "Something went wrong");
		m_title = "Internal Server Error";
	}
}
