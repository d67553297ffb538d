package com.lanvebex.excite.experiencecore.impl;

import com.lanvebex.enovia.versioning.factory.VersioningFactory;
import com.lanvebex.enovia.versioning.interfaces.IRequestAddVersion;
import com.lanvebex.enovia.versioning.interfaces.IVersioningServices;
import com.lanvebex.enovia.versioning.util.ENOVersioningException;
import com.lanvebex.enovia.versioning.util.ENOVersioningSemanticRelationType;
import com.matrixone.apps.domain.util.mxBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;

/**
 * Singleton class To create/delete Experience
 */
public final class CAT3DExpFactoryExperiences
{
    private CAT3DExpFactoryExperiences()
    {

    }

    // What the experience queries' dump puts between fields: the ASCII unit separator, which
    // names and descriptions do not hold, unlike the default comma.
    private static final String FIELD_SEPARATOR = "\u001F";

    // Singleton instance
    static private CAT3DExpFactoryExperiences mp_instance = new CAT3DExpFactoryExperiences();

    /**
     * @return mp_instance the unique instance
     */
    public static CAT3DExpFactoryExperiences getInstance()
    {
        return mp_instance;
    }

	/**
	 * Create an experience from the template of the given experience type
	 *
	 * @param context the session context
	 * @param expType the type of the experience Stu3DExperience or ENOExpDesignExperience
	 * @param name the name of the experience which will be created
	 * @param description the description of the experience which will be created (can be empty)
	 * @return a CAT3DExpExperienceRest object containing the experience's information
	 * @throws CAT3DExpRestException if exp type is invalid, if the template can't be found, if there was a problem during the creation or if the experience can't be detached from its template
	 */
	public CAT3DExpExperienceRest createExperience(Context context, String expType, String name, String description) throws CAT3DExpRestException {

		// expType must be non-null. Only these two types are accepted, and the check runs before
		// any query so an unknown type never reaches the template lookup.
		if (!expType.equals("Stu3DExperience") && !expType.equals("ENOExpDesignExperience"))
			throw new CAT3DExpRestExceptionParameter(400, CAT3DExpRestErrors.ERROR_PARAM_EXPTYPE_INVALID, "Experience type invalid : " + expType +". It must be Stu3DExperience or ENOExpDesignExperience");

		MQLCommand mqlCommand = new MQLCommand();
		// The ${...} names are resolved from the maps passed to exec below. The query returns the
		// physicalID of the ExperienceTemplate row whose experienceType column equals expType.
		String query = "query flattablerow ${template} where <bound> select ${value}";
		//Table
		Map<String,String> tableNames = new HashMap<String,String>();
		tableNames.put("template", "ExperienceTemplate");
		tableNames.put("value", "column[physicalID]");
		//Where
		String where = "";
		Map<String,String> whereExpressionNames = new HashMap<String,String>();
		where += "column[${NameAttr}]==${NameVal}";
		whereExpressionNames.put("NameAttr", "experienceType");
		whereExpressionNames.put("NameVal", expType);
		String templateId ="";
		try {
			templateId = MQLCommand.exec(context, query, tableNames, where, whereExpressionNames);
			// An empty result means no template row exists for an already validated type, so it is
			// reported as 500 rather than 400.
			if (templateId.equals(""))
				throw new CAT3DExpRestExceptionParameter(500, CAT3DExpRestErrors.ERROR_PARAM_EXPTYPE_TEMPLATE_NOT_FOUND, "Could not find the experience template.");
			else {
				// When the output has the form "key = value", only the text after the first "= "
				// is kept, e.g. "physicalid = ABC" gives "ABC".
				if (templateId.contains("= ")) {
					templateId = templateId.split("= ")[1];
				}
				CAT3DExpRestLogger.logInfo("Template found : "+templateId);
			}
		}
		catch (MatrixException ex) {
			CAT3DExpRestLogger.logError("Cannot retrieve template ID, problem with flat table : "+ex.getMessage());
			throw new CAT3DExpRestExceptionParameter(500, CAT3DExpRestErrors.ERROR_PARAM_EXPTYPE_TEMPLATE_NOT_FOUND, "There was a problem while creating experience, maybe the server isn't configure");
		}

		// All input must be completed, now we can add new version
		IVersioningServices versService = null;
		try {
			versService = VersioningFactory.getVersioningServices();
		}
		catch (ENOVersioningException vex) {
			CAT3DExpRestLogger.logError("Problem while getting versioning services : "+vex.getMessage());
			throw new CAT3DExpRestExceptionInternal();
		}
		Map<String,IRequestAddVersion> entityMap = new HashMap<String,IRequestAddVersion>();
		Map<String, ENOVersioningSemanticRelationType> templateToDuplicate= new HashMap<String,ENOVersioningSemanticRelationType>();
		// The template is the source of the request and its only relation target, marked
		// DUPLICATE.
		templateToDuplicate.put(templateId, ENOVersioningSemanticRelationType.DUPLICATE);
		IRequestAddVersion addVersion = versService.newRequestAddVersion(templateId, null, templateToDuplicate);
		// The name is always written. The description is written only when non-null and non-empty,
		// so null or "" leaves the attribute untouched by this request.
		addVersion.putAttributeValue("PLMEntity.V_Name", (short) 1, name);
		if(description != null && !description.isEmpty())
		{
			addVersion.putAttributeValue("PLMEntity.V_description", (short) 1, description);
		}

		// The request is keyed by templateId. The loop below finds it again by its copy source.
		entityMap.put(templateId, addVersion);
		try {
			versService.addVersions(context, null, 192, entityMap);
		}
		catch (ENOVersioningException vsex) {
			CAT3DExpRestLogger.logError("Problem while adding versions "+vsex.getMessage());
			throw new CAT3DExpRestExceptionParameter(500, CAT3DExpRestErrors.ERROR_EXPCREATION, "Problem while adding version.");
		}

		// Find the id of the new version copied from the template
		String newExpID ="";
		Set<Map.Entry<String, IRequestAddVersion>> ers = entityMap.entrySet();

		// After addVersions, the request carries the new object's id. Only type 'B' requests
		// copied from this template are taken. If none matches, newExpID stays "" and that empty
		// id is passed to the next command.
		for(Map.Entry<String,IRequestAddVersion> er : ers)
		{
			IRequestAddVersion val = er.getValue();
			char kindOfRequest = val.getType();
			if('B' == kindOfRequest)
			{
				if( val.getCopyFromId().equals(templateId))
				{
					newExpID = val.getNewVersionId();
				}
			}
		}
		// Clearing PLMReference.V_DerivedFrom detaches the new experience from its template. A
		// failure here throws, but the experience created above stays in place.
		String cmd ="mod bus $1 $2 $3";
		try {
			// executeCommand reports failure as false. The reason is only available through
			// getError.
			if(!mqlCommand.executeCommand(context, cmd , new String[]{newExpID, "PLMReference.V_DerivedFrom", ""}))
			{
				CAT3DExpRestLogger.logError("Problem when detaching link : " +mqlCommand.getError().trim());
				throw new CAT3DExpRestExceptionParameter(500, CAT3DExpRestErrors.ERROR_EXPCREATION, "Problem while detaching link.");
			}
		} catch (MatrixException e) {
			CAT3DExpRestLogger.logError("Problem when detaching link : " +e.getMessage());
			throw new CAT3DExpRestExceptionParameter(500, CAT3DExpRestErrors.ERROR_EXPCREATION, "Problem while detaching link.");

		}
		// The experience is re-read so the result reflects what was stored, not the request
		// values.
		return getExperience(context, newExpID);
	}

	/**
	 * Retrieve an experience details based on an ID
	 *
	 * @param context the session context
	 * @param expId the ID of the experience we want to retrieve the information
	 * @return a CAT3DExpExperienceRest object containing the experience's information
	 * @throws CAT3DExpRestException if the query fails
	 */
	public CAT3DExpExperienceRest getExperience(Context context, String expId) throws CAT3DExpRestException {

		// "dump" gives one FIELD_SEPARATOR-split line per object. The select order must match what
		// retrieveExp reads: physical ID, name, description, type, owner, creation, modification.
		String query = "print bus ${expID} select ${id} ${vName} ${description} ${expType} ${owner} ${creation} ${modification} dump ${sep}";
		Map<String,String> tableNames = new HashMap<String,String>();
		tableNames.put("sep", FIELD_SEPARATOR);
		tableNames.put("expID", expId);
		tableNames.put("id", CAT3DExpExperienceRest.KEY_PHYSICALID);
		tableNames.put("vName", CAT3DExpExperienceRest.KEY_NAME);
		tableNames.put("description", CAT3DExpExperienceRest.KEY_DESCRIPTION);
		tableNames.put("expType", CAT3DExpExperienceRest.KEY_EXPTYPE);
		tableNames.put("owner", CAT3DExpExperienceRest.KEY_OWNER);
		tableNames.put("creation", CAT3DExpExperienceRest.KEY_CREATIONDATE);
		tableNames.put("modification", CAT3DExpExperienceRest.KEY_MODIFICATIONDATE);
		String expDump = "";
		try {
			expDump = MQLCommand.exec(context,query,tableNames);
		} catch (MatrixException e) {
			CAT3DExpRestLogger.logError(e.getMessage());
			throw new CAT3DExpRestExceptionInternal();
		}
		ArrayList<CAT3DExpExperienceRest>exp = retrieveExp(expDump);
		// Empty output yields an empty list, and get(0) then throws IndexOutOfBoundsException
		// instead of a CAT3DExpRestException.
		return exp.get(0);
	}


	/**
	 * List experiences based on a few criteria
	 * It returns experiences whose name and/or description contain the values given and/or whose owner is the one given
	 * If owner, name and description are empty, returns all experiences of the given type
	 *
	 * @param context the session context
	 * @param name text the experience's name must contain (can be empty)
	 * @param description text the experience's description must contain (can be empty)
	 * @param owner owner of the experiences (can be empty)
	 * @param expType the type of the experiences
	 * @param offset index of the first experience returned
	 * @param limit maximum number of experiences returned
	 * @return the matching experiences
	 * @throws CAT3DExpRestException if the query fails
	 */
	public ArrayList<CAT3DExpExperienceRest> listExperiences(Context context, String name, String description, String owner, String expType, int offset, int limit) throws CAT3DExpRestException {

		// Get total experiences available for the context user
		String query = "temp query bus ${type} ${name} ${rev} limit ${limit} where <bound> select ${id} ${vName} ${description} ${expType} ${owner} ${creation} ${modification} dump ${sep}";
		Map<String,String> tableNames = new HashMap<String,String>();
		tableNames.put("sep", FIELD_SEPARATOR);
		tableNames.put("type", expType);
		tableNames.put("name", "*");
		tableNames.put("rev", "*");
		// The query has no offset, so it fetches offset+limit rows and the page is cut in memory
		// below. For example, offset 20 and limit 10 fetch 30 rows and return rows 20 to 29.
		tableNames.put("limit", Integer.toString(offset > 0 ? offset + limit : limit));
		tableNames.put("id", CAT3DExpExperienceRest.KEY_PHYSICALID);
		tableNames.put("vName", CAT3DExpExperienceRest.KEY_NAME);
		tableNames.put("description", CAT3DExpExperienceRest.KEY_DESCRIPTION);
		tableNames.put("expType", CAT3DExpExperienceRest.KEY_EXPTYPE);
		tableNames.put("owner", CAT3DExpExperienceRest.KEY_OWNER);
		tableNames.put("creation", CAT3DExpExperienceRest.KEY_CREATIONDATE);
		tableNames.put("modification", CAT3DExpExperienceRest.KEY_MODIFICATIONDATE);

		String where = "";
		Map<String,String> whereExpressionNames = new HashMap<String,String>();
		// name, description and owner must be non-null. An empty value drops that criterion.
		// Clauses are joined with " && " only when one already precedes them.
		if(!name.isEmpty())
		{
			where += "attribute[${NameAttr}]~=${NameVal}";
			whereExpressionNames.put("NameAttr", "PLMEntity.V_Name");
			// Wildcards on both sides make ~= a "contains" match, e.g. "abc" becomes "*abc*".
			whereExpressionNames.put("NameVal", "*"+name+"*");
		}
		if (!description.isEmpty()) {
			if(!where.equals(""))where +=" && ";
			where += "attribute[${DescAttr}]~=${DescVal}";
			whereExpressionNames.put("DescAttr", "PLMEntity.V_description");
			whereExpressionNames.put("DescVal", "*"+description+"*");
		}
		if(!owner.isEmpty())
		{
			if(!where.equals(""))where +=" && ";
			where += "${OwnerAttr}==${OwnerVal}";
			whereExpressionNames.put("OwnerAttr", CAT3DExpExperienceRest.KEY_OWNER);
			whereExpressionNames.put("OwnerVal", owner);
		}

		String expDump = "";
		try {
			expDump = MQLCommand.exec(context,query,tableNames,where,whereExpressionNames);
		} catch (MatrixException e) {
			CAT3DExpRestLogger.logError(e.getMessage());
			throw new CAT3DExpRestExceptionInternal();
		}
		ArrayList<CAT3DExpExperienceRest>exp = retrieveExp(expDump);
		ArrayList<CAT3DExpExperienceRest>expArray = new ArrayList<CAT3DExpExperienceRest>();

		// An offset at or past the number of rows fetched returns an empty list.
		if(offset < exp.size()) {
			for(int i = offset; i < exp.size() && i < offset + limit; i++ )
			{
				expArray.add(exp.get(i));
			}
		}
		return expArray;
	}


	/**
	 * Update a specific experience's name and description
	 *
	 * @param context the session context
	 * @param expID the ID of the experience to update
	 * @param name the new name, or null to keep it
	 * @param description the new description, or null to keep it
	 * @return a CAT3DExpExperienceRest object containing the experience's information
	 * @throws CAT3DExpRestException if a modification fails or if we can't retrieve the experience after modification
	 */
	public CAT3DExpExperienceRest updateExperience(Context context, String expID, String name, String description) throws CAT3DExpRestException
	{
		MQLCommand mqlCommand = new MQLCommand();
		String cmd  = "mod bus $1 $2 $3";
		// null skips a field, while "" is written as given. Each field is its own command, so if
		// the description fails, the new name stays.
		if(name != null)
		{
			try {
				if(!mqlCommand.executeCommand(context,cmd, new String[]{expID, "PLMEntity.V_Name", name})) {
					CAT3DExpRestLogger.logError(mqlCommand.getError().trim());
					throw new CAT3DExpRestExceptionInternal();
				}
			} catch (MatrixException e) {
				CAT3DExpRestLogger.logError(e.getMessage());
				throw new CAT3DExpRestExceptionInternal();
			}

		}
		try {
			if(description != null)
			{
				if(!mqlCommand.executeCommand(context , cmd, new String[]{expID, "PLMEntity.V_description", description})) {
					CAT3DExpRestLogger.logError(mqlCommand.getError().trim());
					throw new CAT3DExpRestExceptionInternal();
				}
			}
		} catch (MatrixException e) {
			CAT3DExpRestLogger.logError(e.getMessage());
			throw new CAT3DExpRestExceptionInternal();
		}
		// The experience is re-read so the result shows the stored values after both
		// modifications.
		return getExperience(context,expID);
	}


	/**
	 * Delete the experience based on its ID
	 *
	 * @param context the session context
	 * @param expID experience ID of the experience you're going to delete
	 * @throws CAT3DExpRestException if the deletion fails
	 */
	public void deleteExperience(Context context, String expID) throws CAT3DExpRestException {
		try {
			mxBus.delete(context, expID);
		}
		catch (Exception ex) {
			CAT3DExpRestLogger.logError(ex.getMessage());
			throw new CAT3DExpRestExceptionInternal();
		}
	}

	/**
	 * Retrieve experiences from an MQL dump output, one experience per line with fields split by FIELD_SEPARATOR
	 * @param expDump the MQL dump output to retrieve experiences from
	 * @return an Array list of experiences
	 */
	private ArrayList<CAT3DExpExperienceRest> retrieveExp(String expDump)
	{
		ArrayList<CAT3DExpExperienceRest> exp = new ArrayList<CAT3DExpExperienceRest>();
		if(!expDump.isEmpty())
		{
			// Each line is one object. Its fields are split on FIELD_SEPARATOR, so a comma in a
			// name or description stays in its field.
			String[] experiences = expDump.split("\n");
			for(String expDetails : experiences)
			{
				CAT3DExpExperienceRest e = new CAT3DExpExperienceRest();
				String[] fields = expDetails.split(FIELD_SEPARATOR);
				int cptField = 0;
				// With 10 fields, the first three are skipped and the last seven read. With 7
				// fields, all are read. Any other count still adds an experience with no fields
				// set.
				if(fields.length == 10) cptField = 3;
				if (fields.length == 7 || fields.length == 10) {
					e.m_physicalID = fields[cptField++];
					e.m_name = fields[cptField++];
					e.m_description = fields[cptField++];
					e.m_expType = fields[cptField++];
					e.m_owner = fields[cptField++];
					e.m_creationDate = fields[cptField++];
					e.m_modificationDate = fields[cptField++];
				}
				exp.add(e);
			}
		}
		return exp;
	}
}
