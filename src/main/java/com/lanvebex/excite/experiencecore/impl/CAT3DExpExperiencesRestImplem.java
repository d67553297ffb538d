package com.lanvebex.excite.experiencecore.impl;

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonBuilderFactory;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonReader;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import matrix.db.Context;

/**
 * Request layer for experiences and their semantic relations. It parses and checks client input,
 * hands the work to the factories and builds the JSON replies. Client errors use HTTP 400 with a
 * numeric code for each kind of problem.
 */
public class CAT3DExpExperiencesRestImplem {
	/**
	 * Upper limit on items in one batch request, used by both seperateSR and seperateID.
	 */
	final int m_maxInputSR = 50;

	// POST
	/**
	 * Create an experience using the experienceType, name and optionally the description.
	 * 
	 * E.G :
	 * {
	 * 	"experienceType":"Enovia LiveCollaboration",
	 * 	"name":"Experience 2"
	 * }
	 *
	 * @param ctx The context required by the matrix command.
	 * @param exp The json string containing the information.
	 * @return The info of the experience created.
	 * @throws CAT3DExpRestException
	 */
	public JsonObject createExperience( Context ctx, String exp ) throws CAT3DExpRestException {
		// Read json client message format
		List<String> attrRequired = new ArrayList<String>();
		attrRequired.add("experienceType");
		attrRequired.add("name");
		List<String> attrOptional = new ArrayList<String>();
		attrOptional.add("description");
		// Required values come first, then optional ones. Index 0 is the type, 1 is the name, and
		// 2 is the description, or null when that key is absent.
		List<String> attributes = readJSON(exp, attrRequired, attrOptional); // experienceType, name, description

		if(attributes.get(0).isEmpty()) {
			String errorMsg = "Experience type cannot be empty";
			CAT3DExpRestLogger.logError(errorMsg);
			throw new CAT3DExpRestExceptionParameter( 400, CAT3DExpRestErrors.ERROR_PARAM_EMPTYPARAM, errorMsg);
		}
		if(attributes.get(1).isEmpty()) {
			String errorMsg = "Name cannot be empty";
			CAT3DExpRestLogger.logError(errorMsg);
			throw new CAT3DExpRestExceptionParameter( 400, CAT3DExpRestErrors.ERROR_PARAM_EMPTYPARAM, errorMsg);
		}

		CAT3DExpFactoryExperiences expFact = CAT3DExpFactoryExperiences.getInstance();
		CAT3DExpExperienceRest exprest = expFact.createExperience(ctx,
				attributes.get(0), // experienceType
				attributes.get(1), // name
				attributes.get(2)); // description

		return exprest.toJSON().build();
	}

	// GET
	/**
	 * Gets the information relative to the experience corresponding to the experienceId
	 *
	 * @param ctx The context required by the matrix command.
	 * @param id The id of the experience we need the information from.
	 * @return The info of the experience.
	 * @throws CAT3DExpRestException
	 */
	public JsonObject getExperience( Context ctx, String id ) throws CAT3DExpRestException {
		CAT3DExpFactoryExperiences expFact = CAT3DExpFactoryExperiences.getInstance();
		CAT3DExpExperienceRest exprest = expFact.getExperience(ctx, id);
		return exprest.toJSON().build();
	}

	// GET
	/**
	 * Gets the list of the physicalid, name and description of the experience that satisfies
	 * the filters. 
	 * 
	 * E.G :
	 * GET ../experiences?name=Experience*&description=Description*&owner=user*&...
	 * 
	 * {
	 *	"results": [
	 *	    {
	 *	        "experienceID": "1DE5596E00015863571ADACF000011FE",
	 *	        "experienceType": "Enovia LiveCollaboration",
	 *	        "name": "MyExperience2",
	 *	        "description": "",
	 *	        "owner": "user1",
	 *	        "creationDate": "MM/dd/yyyy HH:mm:ss aa zzz",
	 *	        "modificationDate": "MM/dd/yyyy HH:mm:ss aa zzz"
	 *	    },
	 *		],
	 * }
	 *
	 * @param ctx The context required by the matrix command.
	 * @param name String value for the required filtering
	 * @param description String value for the required filtering
	 * @param owner String value for the required filtering
	 * @param expType String value for the required filtering
	 * @param size Maximum amount of element the result will be able to contain
	 * @param offset Where in the list of result will the list begin
	 * @return The list of the physicalid, name and descript of the experience that satisfies the filter
	 * @throws CAT3DExpRestException
	 */
	public JsonObject listExperience(
			Context ctx,
			String name,
			String description,
			String owner,
			String expType,
			String offset,
			String size) throws CAT3DExpRestException {

		String minChar = "4";
		// The array holds filter/minimum pairs: name and description need 4 alphanumeric
		// characters, owner needs 3. At least one filter must be given, and size is capped at 50.
		String errMsg = checkListValues(
				new String[] {name, minChar, description, minChar, owner, "3"},
				true, expType, offset, size, 50);
		if(!errMsg.isEmpty()) {
			CAT3DExpRestLogger.logError(errMsg);
			throw new CAT3DExpRestExceptionParameter( 400, CAT3DExpRestErrors.ERROR_PARAM_SEARCHARGUMENTS, errMsg);
		}
		// Parsing cannot fail here, because checkListValues has already reported a non-numeric
		// offset or size.
		int sizeInt = Integer.parseInt(size);
		int offsetInt = Integer.parseInt(offset);
		CAT3DExpFactoryExperiences expFact = CAT3DExpFactoryExperiences.getInstance();
		ArrayList<CAT3DExpExperienceRest> exprest = expFact.listExperiences(ctx,
				name,
				description,
				owner,
				expType,
				offsetInt,
				sizeInt
				);
		JsonBuilderFactory factory = Json.createBuilderFactory(null);
		JsonObjectBuilder jsonResults = factory.createObjectBuilder();
		JsonArrayBuilder jsonArray = factory.createArrayBuilder();

		for (int ii = 0;ii <exprest.size(); ii++) {
			jsonArray.add(exprest.get(ii).toJSON());
		}
		jsonResults.add("results", jsonArray);

		return jsonResults.build();
	}

	// PUT
	/**
	 * Update the name and description of the experience
	 * E.G :
	 * {
	 * 	"name":"Experience crash",
	 * 	"description":"Experience used for the crash meeting"
	 * }
	 *
	 * @param ctx The context required by the matrix command.
	 * @param exp The json string containing the information.
	 * @param id The id of the experience to update
	 * @return The info of the experience.
	 * @throws CAT3DExpRestException
	 */
	public JsonObject updateExperience( Context ctx, String id, String exp ) throws CAT3DExpRestException {
		// Read json client message format
		
		List<String> attributes;
		List<String> attrOptional = new ArrayList<String>();
		attrOptional.add("name");
		attrOptional.add("description");
		// Both values are optional, so either one may reach the factory as null when its key is
		// absent.
		attributes = readJSON(exp, null, attrOptional); // name, description

		CAT3DExpFactoryExperiences expFact = CAT3DExpFactoryExperiences.getInstance();
		CAT3DExpExperienceRest exprest = expFact.updateExperience(ctx, id,
				attributes.get(0), // name
				attributes.get(1)); // description
		return exprest.toJSON().build();
	}

	// DELETE
	/**
	 * Delete the experience from the database
	 * 
	 *
	 * @param ctx The context required by the matrix command.
	 * @param id The id of the experience to delete
	 * @throws CAT3DExpRestException
	 */
	public void deleteExperience( Context ctx, String id ) throws CAT3DExpRestException {
		CAT3DExpFactoryExperiences expFact = CAT3DExpFactoryExperiences.getInstance();
		expFact.deleteExperience(ctx, id);

	}

	// GET
	/**
	 * Return a json containing the snapshot stream of the experience
	 * 
	 *
	 * @param ctx The context required by the matrix command.
	 * @param id The id of the experience
	 * @return JsonObject a json containing the snapshot stream
	 * @throws CAT3DExpRestException
	 */
	public JsonObject getExperienceSnapshotStream(Context ctx, String id) throws CAT3DExpRestException {
		CAT3DExpFactoryExperiences expFact = CAT3DExpFactoryExperiences.getInstance();
		CAT3DExpExperienceRest exprest = expFact.getExperience(ctx, id);
		// getExperience supplies the physical ID that getSnapshotStream needs for the checkout.
		JsonObjectBuilder snapshotJson = exprest.getSnapshotStream(ctx);
		
		return snapshotJson.build();
	}
	
	// POST
	/**
	 * Create a SR (Semantic Relation)
	 * 
	 * E.G :
	 * {
	 * 	"actorType":"Enovia LiveCollaboration Camera",
	 * 	"assetID":"1DE5596E00015863571ADA5F000011FC",
	 * 	"role":"actor1",
	 * 	"position":"AKF......"
	 * }
	 *
	 * @param ctx The context required by the matrix command.
	 * @param id The id of the experience
	 * @param sr The json string containing the information.
	 * @return The info of the SR.
	 * @throws CAT3DExpRestException
	 */
	public JsonObject createSR( Context ctx, String id, String sr ) throws CAT3DExpRestException {
		// Read json client message format
		
		List<String> attrRequired = new ArrayList<String>();
		attrRequired.add("role");
		attrRequired.add("actorType");
		attrRequired.add("assetID");
		List<String> attributes = readJSON(sr,attrRequired, null); // role, actorType, assetID
		CAT3DExpActorRest sr_res = CAT3DExpFactoryActors.createSR(ctx, id,
				attributes.get(0), // role
				attributes.get(1), // actorType
				attributes.get(2)); // assetID
		return sr_res.toJSON().build();
	}

	// POST
	/**
	 * Create multiple SR (Semantic Relation)
	 * 
	 * E.G :
	 * [
	 * 	{
	 * 		"actorType":"Enovia LiveCollaboration Camera",
	 * 		"assetID":"1DE5596E00015863571ADA5F000011FC",
	 * 		"role":"camera1",
	 * 		"position":"AKF......"
	 * 	},
	 * 	{
	 * 		"actorType":"Enovia LiveCollaboration Camera",
	 * 		"assetID":"1DE5596E00015863571ADA5F000022FF",
	 * 		"role":"camera2",
	 * 		"position":"AKG......"
	 * 	}
	 * ]
	 *
	 * @param ctx The context required by the matrix command.
	 * @param id The id of the experience
	 * @param sr The json string containing the information.
	 * @return The info of the SRs.
	 * @throws CAT3DExpRestException
	 */
	public JsonObject createMulipleSR( Context ctx, String id, String sr ) throws CAT3DExpRestException {
		// Relations are created one at a time. If one fails, the exception propagates and the ones
		// already created stay.
		String[] multipleSR = seperateSR(sr);
		List<JsonObject> results = new ArrayList<JsonObject>();
		for (int i = 0; i < multipleSR.length; i++) {
			results.add(createSR(ctx, id, multipleSR[i]));
		}

		JsonBuilderFactory factory = Json.createBuilderFactory(null);
		JsonObjectBuilder jsonResults = factory.createObjectBuilder();
		JsonArrayBuilder jsonArray = factory.createArrayBuilder();

		for (int ii = 0;ii <results.size(); ii++) {
			jsonArray.add(results.get(ii));
		}
		jsonResults.add("results", jsonArray);

		return jsonResults.build();
	}

	public JsonObject getSR( Context ctx, String id, String actorID) throws CAT3DExpRestException {
		CAT3DExpActorRest actor = CAT3DExpFactoryActors.getSR(ctx, id, actorID);
		return actor.toJSON().build();
	}

	public JsonObject listSR( Context ctx, String id, String role, String actorType, String assetID, String offset, String size) throws CAT3DExpRestException {
		String minChar = "4";
		// No filter is mandatory here, and "noError" only serves to pass the experience-type
		// check. role needs 3 alphanumeric characters, actorType and assetID need 4, and size is
		// capped at 100.
		String errMsg = checkListValues(
				new String[] {role, "3", actorType, minChar, assetID, minChar},
				false, "noError", offset, size, 100);

		if(!errMsg.isEmpty()) {
			CAT3DExpRestLogger.logError(errMsg);
			throw new CAT3DExpRestExceptionParameter( 400, CAT3DExpRestErrors.ERROR_PARAM_SEARCHARGUMENTS, errMsg);
		}

		ArrayList<CAT3DExpActorRest> sr = CAT3DExpFactoryActors.listSR(ctx,
				id,
				role,
				actorType,
				assetID,
				Integer.parseInt(offset),
				Integer.parseInt(size)
				);


		JsonBuilderFactory factory = Json.createBuilderFactory(null);
		JsonObjectBuilder jsonResults = factory.createObjectBuilder();
		JsonArrayBuilder jsonArray = factory.createArrayBuilder();

		for (int ii = 0;ii <sr.size(); ii++) {
			jsonArray.add(sr.get(ii).toJSON());
		}
		jsonResults.add("results", jsonArray);

		return jsonResults.build();
	}

	// PUT
	/**
	 * Update the asset and position of the SR
	 * E.G :
	 * {
	 * 	"assetID":"1DE5596E00015863571ADACF000011FF",
	 * 	"position":"AKF"
	 * }
	 *
	 * @param ctx The context required by the matrix command.
	 * @param id The id of the experience
	 * @param actor The id of the actor to update
	 * @param sr The json string containing the information.
	 * @return The info of the SR.
	 * @throws CAT3DExpRestException
	 */
	public JsonObject updateSR( Context ctx, String id, String actor, String sr ) throws CAT3DExpRestException {
		// Read json client message format
		
		List<String> attrOptional = new ArrayList<String>();
		attrOptional.add("assetID");
		attrOptional.add("position");
		// Index 0 is assetID and index 1 is position; either is null when its key is absent.
		List<String> attributes = readJSON(sr, null, attrOptional); // assetID, position

		CAT3DExpActorRest actorUpdated = CAT3DExpFactoryActors.updateSR(ctx, id,
				actor,
				attributes.get(0), // assetID
				attributes.get(1)); // position
		return actorUpdated.toJSON().build();
	}

	// DELETE
	/**
	 * Delete the SR between the actor and asset
	 *
	 * @param ctx The context required by the matrix command.
	 * @param id The id of the experience
	 * @param actorID physicalID of the actor
	 * @throws CAT3DExpRestException
	 */
	public void deleteSR( Context ctx, String id, String actorID) throws CAT3DExpRestException {
		CAT3DExpFactoryActors.deleteSR(ctx, id, actorID);
	}

	// DELETE
	/**
	 * Delete the SR between the actor and asset
	 *
	 * @param ctx The context required by the matrix command.
	 * @param id The id of the experience
	 * @param actorIDs physicalIDs of the actor, must have format : "[<ID1>,<ID2>,...]"
	 * @throws CAT3DExpRestException
	 */
	public void deleteMultipleSR( Context ctx, String id, String actorIDs) throws CAT3DExpRestException {
		// Deletions run in order and stop at the first failure; earlier deletions are kept.
		String[] ids = seperateID(actorIDs);

		for (int i = 0; i < ids.length; i++) {
			deleteSR(ctx, id, ids[i]);
		}
	}

	// Read all the attributes necessaries from a json string
	private List<String> readJSON(String jsonString, List<String> requireAttribute, List<String> optionalAttribute) throws CAT3DExpRestException {
		// Returns the required values in list order, then the optional ones, with null for an
		// absent optional key, so callers can index by position. A missing or empty required key
		// causes a 400 with code 110, raised after all keys are checked and naming every missing
		// key. Malformed JSON, or a value that is not a JSON string (getString throws
		// ClassCastException), causes a 400 with code 113.
		String requiredAttrNotPresent = "";
		boolean allAttrPresent = true;
		List<String> attributes = new ArrayList<String>();

		try {
			if( !jsonString.isEmpty() ){
				JsonObject jObj;
				JsonReader jr = Json.createReader(new StringReader(jsonString));
				jObj = jr.readObject();

				if(requireAttribute != null) {
					for(int i = 0; i < requireAttribute.size(); i++) { 
						String key = requireAttribute.get(i);
						// For required keys an empty string counts as missing. For optional keys
						// "" is passed on.
						if(jObj.containsKey(key) && !jObj.getString(key).isEmpty()) { attributes.add(jObj.getString(key));
						} else { 
							requiredAttrNotPresent += key+" ";
							allAttrPresent = false;
						}
					}
				}
				if(optionalAttribute != null) {
					for(int i = 0; i < optionalAttribute.size(); i++) {
						String key = optionalAttribute.get(i);
						if(jObj.containsKey(key)) {
							attributes.add(jObj.getString(key));
						} else {
							attributes.add(null);
						}
					}
				}
			} else {
				String errorMsg = "JSON input cannot be empty";
				CAT3DExpRestLogger.logError(errorMsg);
				throw new CAT3DExpRestExceptionParameter( 400,CAT3DExpRestErrors.ERROR_PARAM_FILENOTFOUND,errorMsg); 
			}
		} catch( CAT3DExpRestException e) {
			throw e;
		} catch( Exception e) {
			CAT3DExpRestLogger.logError(e.getMessage());
			throw new CAT3DExpRestExceptionParameter( 400,CAT3DExpRestErrors.ERROR_PARAM_JSONFORMAT,e.getMessage()); 
		}

		if(!allAttrPresent) { 
			String errorMsg = "Some attributes are missing in JSON input file : "+requiredAttrNotPresent;
			CAT3DExpRestLogger.logError(errorMsg);
			throw new CAT3DExpRestExceptionParameter( 400, CAT3DExpRestErrors.ERROR_PARAM_MISSINGPARAM, errorMsg); 
		}

		return attributes;
	}

	// Check if all the values for the List function is present and is valid
	private String checkListValues(String values[], boolean mandatory, String expType, String offset, String size, int limitSize) {
		// Returns "" when every value is valid, otherwise every problem found, one per line.
		// values holds pairs of filter text and its minimum alphanumeric count as a string, e.g.
		// {name, "4", owner, "3"}. Empty filters are skipped. Offset must be at least 0 and size
		// must lie within 0..limitSize inclusive.
		System.out.println("Check values");
		StringBuilder sb = new StringBuilder();
		//Check experience type
		if(expType.isEmpty()) {
			sb.append("Experience type cannot be empty.");
			sb.append(System.getProperty("line.separator"));
		}

		// Check the start and size
		try {
			int offsetInt = Integer.parseInt(offset);
			int sizeInt = Integer.parseInt(size);
			if(offsetInt < 0) {
				sb.append("Start cannot be negative.");
				sb.append(System.getProperty("line.separator"));
			}
			if(sizeInt < 0 || sizeInt > limitSize) {
				sb.append("Size out of range, it must be between 0 and "+ limitSize +".");
				sb.append(System.getProperty("line.separator"));
			}
		} catch(NumberFormatException e) {
			sb.append("Start and Size must be numerical.");
			sb.append(System.getProperty("line.separator"));
		}

		// Compare the length of the filter with minimal number of clue
		int minChar;
		int valueExist = 0;
		for(int i = 0; i < values.length; i+=2) {
			String text = values[i];
			if(!text.isEmpty()) {
				valueExist++;
				// values[i+1] is the minimum for values[i]. The array length must be even, or this
				// read goes out of bounds.
				minChar = Integer.parseInt(values[i+1]);
				if(getAmountAlphanumeric(text) < minChar) {
					sb.append("Field must contains at least 4 alphanumeric characters.");
					sb.append(System.getProperty("line.separator"));
				}
				// Filters must not contain the wildcards * or ?.
				if(text.contains("*") || text.contains("?")) {
					sb.append("Field cannot have * or ?.");
					sb.append(System.getProperty("line.separator"));
				}
			}
		}
		if(valueExist == 0 && mandatory) {
			sb.append("At least one of the three field must be fill");
		}
		return sb.toString();
	}

	// Count the ASCII alphanumeric characters of the text
	private int getAmountAlphanumeric(String text) {
		// Counts only ASCII A-Z, a-z and 0-9. For example, "ab-1" gives 3, and accented letters
		// count as zero.
		int amount = 0;
		for(int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if( (c >= 'A' && c <= 'Z')
					|| (c >= 'a' && c <= 'z')
					||  (c >= '0' && c <= '9')) {
				amount++;
			}
		}
		return amount;
	}

	/**
	 * Splits "[{...},{...}]" into one string per object. Splitting on "}," drops the closing brace
	 * of every item except the last, so it is added back. "[{a},{b}]" gives "{a" and "{b}", which
	 * become "{a}" and "{b}". More than m_maxInputSR items is rejected with code 115.
	 */
	private String[] seperateSR(String sr) throws CAT3DExpRestException{
		if(sr.charAt(0) == '[') {
			sr = sr.substring(1);
		} else {
			String errorMsg = "Invalid format, needs to be [{<info>},{<info>},...]";
			CAT3DExpRestLogger.logError(errorMsg);
			throw new CAT3DExpRestExceptionParameter( 400,CAT3DExpRestErrors.ERROR_PARAM_INVALIDDATA,errorMsg); 
		}
		if(sr.charAt(sr.length()-1) == ']') {
			sr = sr.substring(0, sr.length()-1);
		} else {
			String errorMsg = "Invalid format, needs to be [{<info>},{<info>},...]";
			CAT3DExpRestLogger.logError(errorMsg);
			throw new CAT3DExpRestExceptionParameter( 400,CAT3DExpRestErrors.ERROR_PARAM_INVALIDDATA,errorMsg); 
		}
		String[] multiSR = sr.split("},");
		if(multiSR.length > m_maxInputSR) {
			String errorMsg = "You can only create a max of "+m_maxInputSR+" actors at the same";
			CAT3DExpRestLogger.logError(errorMsg);
			throw new CAT3DExpRestExceptionParameter( 400, CAT3DExpRestErrors.ERROR_PARAM_TOOMANYINPUT, errorMsg); 
		}
		for(int i = 0; i < multiSR.length-1; i++) multiSR[i] += "}";
		return multiSR;
	}

	/**
	 * Strips the brackets, splits on commas and removes double quotes, so ["A","B"] gives A and B.
	 * Spaces around IDs are kept. More than m_maxInputSR IDs is rejected with code 115.
	 */
	private String[] seperateID(String id) throws CAT3DExpRestException{
		if(id.charAt(0) == '[') {
			id = id.substring(1);
		} else {
			String errorMsg = "Invalid format, needs to be [<id>,<id>,...]";
			CAT3DExpRestLogger.logError(errorMsg);
			throw new CAT3DExpRestExceptionParameter( 400,CAT3DExpRestErrors.ERROR_PARAM_INVALIDDATA,errorMsg); 
		}
		if(id.charAt(id.length()-1) == ']') {
			id = id.substring(0, id.length()-1);
		} else {
			String errorMsg = "Invalid format, needs to be [<id>,<id>,...]";
			CAT3DExpRestLogger.logError(errorMsg);
			throw new CAT3DExpRestExceptionParameter( 400,CAT3DExpRestErrors.ERROR_PARAM_INVALIDDATA,errorMsg); 
		}
		String[] multiID = id.split(",");
		if(multiID.length > m_maxInputSR) {
			String errorMsg = "You can only delete a max of "+m_maxInputSR+" actors at the same";
			CAT3DExpRestLogger.logError(errorMsg);
			throw new CAT3DExpRestExceptionParameter( 400, CAT3DExpRestErrors.ERROR_PARAM_TOOMANYINPUT, errorMsg); 
		}
		for(int i = 0; i < multiID.length; i++) multiID[i] = multiID[i].replace("\"", "");
		return multiID;
	}

}
