/*
 * Holds one actor of an experience as plain strings and turns it into a JSON object builder.
 * Setters fill the fields, and toJSON reads them all at once. The static keys name the attributes
 * that identify the actor, its type, its asset and its position matrix.
 */
package com.lanvebex.excite.experiencecore.impl;

import jakarta.json.Json;
import jakarta.json.JsonObjectBuilder;

public class CAT3DExpActorRest {
	static String EXTENSION_NAME = "PLMExp3DExperienceSRExt";

	/**
	 * The actor-ID, actor-type and position keys are the extension name plus a dot and the
	 * attribute, e.g. "PLMExp3DExperienceSRExt.V_SR_Identifier".
	 */
	static String KEY_ACTOR_ID = EXTENSION_NAME+".V_SR_Identifier";
	static String KEY_ROLE = "Role";
	static String KEY_ACTOR_TYPE = EXTENSION_NAME+".V_SR_ActorType"; 
	static String KEY_ASSET_ID = "element[0].physicalid";
	static String KEY_POSITION = EXTENSION_NAME+".V_SR_PositionMatrix";

	/**
	 * Every field starts as "" so that toJSON can call equals and add on each one without a null
	 * check.
	 */
	String m_actorID = "";
	String m_role = "";
	String m_actorType = "";
	String m_assetID = "";
	String m_assetType = "";
	String m_assetName = "";
	String m_position = "";

	public String getActorID() {
		return m_actorID;
	}
	public void setActorID(String m_actorID) {
		this.m_actorID = m_actorID;
	}

	public String getRole() {
		return m_role;
	}
	public void setRole(String m_role) {
		this.m_role = m_role;
	}

	public String getActorType() {
		return m_actorType;
	}
	public void setActorType(String m_actorType) {
		this.m_actorType = m_actorType;
	}

	public String getAssetID() {
		return m_assetID;
	}
	public void setAssetID(String m_assetID) {
		this.m_assetID = m_assetID;
	}

	public String getAssetType() {
		return m_assetType;
	}
	public void setAssetType(String m_assetType) {
		this.m_assetType = m_assetType;
	}

	public String getAssetName() {
		return m_assetName;
	}
	public void setAssetName(String m_assetName) {
		this.m_assetName = m_assetName;
	}	

	public String getPosition() {
		return m_position;
	}
	public void setPosition(String m_position) {
		this.m_position = m_position;
	}

	public JsonObjectBuilder toJSON() {
		JsonObjectBuilder jsonRes = Json.createObjectBuilder();
		jsonRes.add("ActorID", m_actorID);
		jsonRes.add("Role", m_role);
		jsonRes.add("ActorType", m_actorType);
		jsonRes.add("AssetID", m_assetID);
		// If either the asset name or the position holds the "#ERROR#" marker, AssetType and
		// AssetName are left out. Position is still written, so the marker can reach the output.
		if(!m_assetName.equals("#ERROR#") && !m_position.equals("#ERROR#")) {
			jsonRes.add("AssetType", m_assetType);
			jsonRes.add("AssetName", m_assetName);
		}
		jsonRes.add("Position", m_position);

		// The builder is returned unbuilt so callers can build it or add it to an array.
		return jsonRes;
	}
}
