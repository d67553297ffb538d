/*
 * Holds one experience record as strings, renders it as a JSON object builder, and fetches the
 * experience's snapshot stream. getSnapshotStream uses m_physicalID, so setID must be called
 * first. It asks the CAT3DExpRestService singleton for a checkout ticket and an FCS URL. It then
 * checks the stream out through FcsClient into an ExpJsonOutputStreamSource and wraps that
 * source's JSON under the key "Expjson".
 */
package com.lanvebex.excite.experiencecore.impl;

import com.lanvebex.platform.model.itf.ICommonCheckoutTicketData;
import com.matrixone.client.fcs.FcsClient;

import jakarta.json.Json;
import jakarta.json.JsonObjectBuilder;

import matrix.db.Context;

public class CAT3DExpExperienceRest {
	static String KEY_PHYSICALID = "physicalid";
	static String KEY_EXPTYPE = "type";
	static String KEY_NAME = "attribute[V_Name]";
	static String KEY_DESCRIPTION = "attribute[V_description]";
	static String KEY_OWNER = "owner";
	static String KEY_CREATIONDATE = "originated";
	static String KEY_MODIFICATIONDATE = "modified";

	/**
	 * Fields default to "" so toJSON always has a value to add for each key.
	 */
	String m_physicalID = "";
	String m_expType = "";
	String m_name = "";
	String m_description = "";
	String m_owner = "";
	String m_creationDate = "";
	String m_modificationDate = "";

	public String getID() {
		return m_physicalID;
	}
	public void setID(String m_physicalID) {
		this.m_physicalID = m_physicalID;
	}
	public String getType() {
		return m_expType;
	}
	public void setType(String m_expType) {
		this.m_expType = m_expType;
	}
	public String getName() {
		return m_name;
	}
	public void setName(String m_name) {
		this.m_name = m_name;
	}
	public String getDescription() {
		return m_description;
	}
	public void setDescription(String m_description) {
		this.m_description = m_description;
	}
	public String getOwner() {
		return m_owner;
	}
	public void setOwner(String m_owner) {
		this.m_owner = m_owner;
	}
	public String getCreationDate() {
		return m_creationDate;
	}
	public void setCreationDate(String m_creationDate) {
		this.m_creationDate = m_creationDate;
	}
	public String getModificationDate() {
		return m_modificationDate;
	}
	public void setModificationDate(String m_modificationDate) {
		this.m_modificationDate = m_modificationDate;
	}

	/**
	 * Output keys differ from the field names: m_physicalID becomes "experienceID" and m_expType
	 * becomes "experienceType". The builder is returned unbuilt.
	 */
	public JsonObjectBuilder toJSON() {
		JsonObjectBuilder jsonRes = Json.createObjectBuilder();
		jsonRes.add("experienceID", m_physicalID);
		jsonRes.add("experienceType", m_expType);
		jsonRes.add("name", m_name);
		jsonRes.add("description", m_description);
		jsonRes.add("owner", m_owner);
		jsonRes.add("creationDate", m_creationDate);
		jsonRes.add("modificationDate", m_modificationDate);

		return jsonRes;
	}

	public JsonObjectBuilder getSnapshotStream(Context ctx) throws CAT3DExpRestException{
		JsonObjectBuilder jsonSR = Json.createObjectBuilder();
		try {
			// The ticket is requested for this object's physical ID, so an unset ID ("") asks for
			// the stream of an empty ID.
			ICommonCheckoutTicketData checkoutStreamData = CAT3DExpRestService.getInstance().GetTicketOfWebStream(ctx, m_physicalID);
			String ticket = checkoutStreamData.getTicket();
			String fcsUrl = checkoutStreamData.getFcsUrl();
			// The session cookie and host from ctx are passed to the checkout so that the transfer
			// runs under the caller's session.
			String strCookie = ctx.getSession().getCookieString();

			ExpJsonOutputStreamSource fcsOutputStreamSource = new ExpJsonOutputStreamSource();
			FcsClient.checkout(ticket, fcsUrl, strCookie, null, fcsOutputStreamSource, ctx.getSession().getHost(), FcsClient.NULL_MONITOR, true);

			// getJSON is read only after checkout returns, once the stream has been written into
			// the source.
			jsonSR.add("Expjson",fcsOutputStreamSource.getJSON());
		}catch(Exception e){
			CAT3DExpRestLogger.logError("failed to checkout stream");
			jsonSR.add("error","failed to checkout stream");
			throw new CAT3DExpRestExceptionParameter( 404, CAT3DExpRestErrors.ERROR_PARAM_GET_SNAPSHOT, "failed to get Snapshot stream");
		}
		// On success the result holds the single key "Expjson".
		return jsonSR;
	}

}
