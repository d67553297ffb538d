/*
 * Carries a failure's HTTP status, internal code, the code's title and a detail text up to whoever
 * catches it. That caller reads the four values through the getters.
 */
package com.lanvebex.excite.experiencecore.impl;

public class CAT3DExpRestException extends Exception{
	protected int m_HTTPErrorCode;
	protected int m_internalErrorCode;
	protected String m_title;
	protected String m_details;

	public CAT3DExpRestException(int HTTPErrorCode, int internalErrorCode, String details)
	{
		super(details);
		m_HTTPErrorCode = HTTPErrorCode;
		m_internalErrorCode = internalErrorCode;
		// The title is fixed here from CAT3DExpRestErrors, and subclasses may overwrite m_title
		// afterwards.
		m_title = CAT3DExpRestErrors.getInstance().getTitleError(m_internalErrorCode);
		m_details = details;
	}

	public int getHTTPErrorCode() {return m_HTTPErrorCode;}
	public int getInternalErrorCode() {return m_internalErrorCode;}
	public String getTitle() {return m_title;}
	public String getDetails() {return m_details;}
}
