/*
 * Creates, reads, lists, updates and deletes the actors of an experience, each stored as a
 * SemanticRelation path owned by the experience business object, by sending MQL commands through
 * MQLCommand. The public methods take an actor ID attribute; getKernelIDFromUUID turns it into the
 * path's kernel ID and checks that the path belongs to the given experience, and then the private
 * byKernel methods do the work. createSR collects the asset's IDs, the role keys and the next
 * IDRel and AppIndex, adds the path, and then writes a default position through updateSRbyKernel.
 * That method ends by re-reading the actor with getSRbyKernel. Each method builds its own
 * MQLCommand, and most MQL failures are logged and turned into internal or parameter exceptions.
 */
package com.lanvebex.excite.experiencecore.impl;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;

/**
 * Static class used to create, update, get, delete and list actors
 * of an experience
 */
final public class CAT3DExpFactoryActors
{
	/**
	 * Return the new created actor
	 * @param context
	 * @param expId experience relative URI of 3Dspace ('/assets/CONTAINER.xxxx.yyyy')
	 * @param roleName valid roleName
	 * @param actorType type of the actor
	 * @param assetPhysicalID Physical ID of the actor ('433A0C3000006AF6')
	 */
	public static CAT3DExpActorRest createSR (Context context,
											  String expId,
											  String roleName,
											  String actorType,
											  String assetPhysicalID) throws CAT3DExpRestException
	{
		// This command object never runs anything here; the add goes through the static
		// MQLCommand.exec below, so kernelID is the only output of the add.
		MQLCommand command = new MQLCommand();

		// getAllID returns majorid, logicalid and updatestamp in that order, and the third is
		// stored as the path's proxystamp. If the asset cannot be printed, a 400 parameter error
		// is thrown before anything is written.
		ArrayList<String> idList = getAllID(context, assetPhysicalID);
		String majorid = idList.get(0);
		String logicalid = idList.get(1);
		String proxyStamp = idList.get(2);

		// The first entry of the role lookup is written as the Role attribute and the second as
		// RoleSemantics.
		ArrayList<String> roleKeyName = CAT3DExpRestRoles.getInstance().getRoleKeyName(roleName);
		String roleName_lib = roleKeyName.get(0);
		String roleSemantics = roleKeyName.get(1);

		String assetType = getType(context, assetPhysicalID);
		// IDRel and AppIndex are each one above the largest value on the experience's existing
		// paths. For example, IDRel values 1,3,2 give 4, and an experience with no values gives 1.
		int idRel = getIDRel(context, expId);
		int appIndex = getAppIndex(context, expId, roleName);

		CAT3DExpRestLogger.logInfo("Actor will be created with IDRel : " + idRel + ", AppIndex : " + appIndex);

		// This generated value is stored as the actor ID attribute, which getSR, updateSR and
		// deleteSR later search for to find the path.
		String uuid = generateUUID();

		/*
		 * add path $SR owner bus $ExpID
		 * 					interface $interface
		 * 					element type $AssetType
		 * 					physicalid $AssetPhysicalID
		 * 					logicalid $AssetLogicalID
		 * 					majorid $AssetMajorID
		 * 					proxystamp $AssetProxystamp
		 * 					$IDRel_lib $IDRel_val
		 *                  $AppIndex_Lib $AppIndex_val
		 * 					$Semantics_lib $semantics
		 * 					$Role_lib $roleName_lib
		 * 					$RoleSemantics_lib $roleSemantics
		 * 					$OutOfScope_lib $outOfScope
		 * 					$LastPIDAndRole_lib $LastPIDAndRole
		 * 					$ActorType $ActorType_val
		 * 					$ActorID $ActorID_val
		 * 					select id dump
		 */
		StringBuilder sbMQLCmdAdd = new StringBuilder();
		// Each ${name} placeholder is filled from the args map by MQLCommand.exec, so the asset
		// IDs, role keys and actor type are passed as arguments, not written into the command
		// text.
		sbMQLCmdAdd.append("add path ${SR} owner bus ${ExpID}");
		sbMQLCmdAdd.append(" interface ${interface}");
		sbMQLCmdAdd.append(" element type ${AssetType}");
		sbMQLCmdAdd.append(" physicalid ${AssetPhysicalID}");
		sbMQLCmdAdd.append(" logicalid ${AssetLogicalID}");
		sbMQLCmdAdd.append(" majorid ${AssetMajorID}");
		sbMQLCmdAdd.append(" proxystamp ${AssetProxystamp}");
		sbMQLCmdAdd.append(" ${IDRel_Lib} ${IDRel_Val}");
		sbMQLCmdAdd.append(" ${AppIndex_Lib} ${AppIndex_Val}");
		sbMQLCmdAdd.append(" ${Semantics_Lib} ${Semantics_Val}");
		sbMQLCmdAdd.append(" ${Role_Lib} ${Role_Val}");
		sbMQLCmdAdd.append(" ${RoleSemantics_Lib} ${RoleSemantics_Val}");
		sbMQLCmdAdd.append(" ${OutOfScope_Lib} ${OutOfScope_Val}");
		// The value written here is the experience ID and the role key joined by a pipe, for
		// example expId "/assets/C.1.2" with role key R gives "/assets/C.1.2|R".
		sbMQLCmdAdd.append(" ${LastPIDAndRole_Lib} ${ExpID}|${Role_Val}");
		sbMQLCmdAdd.append(" ${ActorType_Lib} ${ActorType_Val}");
		sbMQLCmdAdd.append(" ${ActorID_Lib} ${ActorID_Val}");
		// Selecting id with dump makes the command print the kernel ID of the new path, which
		// becomes kernelID.
		sbMQLCmdAdd.append(" select ${SR_ID} dump");

		String cmd = sbMQLCmdAdd.toString();

		// Each key must match a placeholder name in cmd exactly, including case, for the
		// substitution to apply.
		Map<String, String> args = new HashMap<>();
        args.put("SR", "SemanticRelation");
		args.put("ExpID", expId);
		args.put("interface", CAT3DExpActorRest.EXTENSION_NAME);
		args.put("AssetType", assetType);
        args.put("AssetPhysicalID", assetPhysicalID);
        args.put("AssetLogicalID", logicalid);
        args.put("AssetMajorID", majorid);
        args.put("AssetProxystamp", proxyStamp);
		args.put("IDRel_Lib", "IDRel");
		args.put("IDRel_Val", String.valueOf(idRel));
		args.put("AppIndex_Lib", "AppIndex");
		args.put("AppIndex_Val", String.valueOf(appIndex));
		args.put("Role_Lib", "Role");
		args.put("Role_Val", roleName_lib);
		args.put("RoleSemantics_Lib", "RoleSemantics");
		args.put("RoleSemantics_Val", roleSemantics);
		args.put("Semantics_Lib", "Semantics");
		args.put("Semantics_Val", "1");
		args.put("OutOfScope_Lib", "OutOfScopes");
		args.put("OutOfScope_Val", "0");
		args.put("LastPIDAndRole_Lib", "LastPIDAndRole");
		args.put("ActorType_Lib", CAT3DExpActorRest.KEY_ACTOR_TYPE);
		args.put("ActorType_Val", actorType);
		args.put("ActorID_Lib", CAT3DExpActorRest.KEY_ACTOR_ID);
		args.put("ActorID_Val", uuid);
		args.put("SR_ID", "id");

		String kernelID = "";
		try
		{
			kernelID = MQLCommand.exec(context, cmd, args);

			// A successful add prints the new path's ID, so an empty string is treated as a failed
			// creation.
			if (kernelID.equals(""))
			{
				CAT3DExpRestLogger.logError(command.getError().trim());
				throw new CAT3DExpRestExceptionInternal();
			}
		}
		catch (MatrixException e)
		{
			CAT3DExpRestLogger.logError(e.getMessage());
			throw new CAT3DExpRestExceptionInternal();
		}

		// Update position and asset
		CAT3DExpActorRest actor = updateSRbyKernel(context, kernelID, "", "1,0,0,0,1,0,0,0,1,0,0,0");

		return actor;
	}

	/**
	 * Return actor object
	 * @param context
	 * @param expId experience of 3Dspace ('CONTAINER.xxxx.yyyy')
	 * @param actorId ('633AFF0E60080000ACC994E800128BF5')
	 */
	public static CAT3DExpActorRest getSR (Context context,
	                                       String expId,
					                 		String actorId) throws CAT3DExpRestException
	{
		// Get KernelID with UUID
		String kernelID = getKernelIDFromUUID(context, expId, actorId);

		// getKernelIDFromUUID has already thrown a 404 if the ID is unknown or belongs to another
		// experience, so this only runs on an owned path.
		return getSRbyKernel(context, kernelID);
	}

	/**
	 * Reads each stored attribute with its own print command on the same MQLCommand. Every result
	 * ends in a newline, which is cut off. A failed read of role, type, actor ID, asset ID or
	 * position aborts with an internal error; failures on the asset type and name are recorded as
	 * "#ERROR#" instead.
	 */
	private static CAT3DExpActorRest getSRbyKernel (Context context, String kernelID) throws CAT3DExpRestException
	{
		CAT3DExpActorRest actor = new CAT3DExpActorRest();
		MQLCommand command = new MQLCommand();

		//print path $kernelID select attribute[$attribute]
		String cmd = "print path $1 select $2 dump";
		String attribute = "attribute[Role]";
		String[] args = {kernelID, attribute};
		try
		{
			if (!command.executeCommand(context, cmd, args))
			{
				CAT3DExpRestLogger.logError(command.getError().trim());
				throw new CAT3DExpRestExceptionInternal();
			}
		}
		catch (MatrixException e)
		{
			CAT3DExpRestLogger.logError(e.getMessage());
			throw new CAT3DExpRestExceptionInternal();
		}
		// Each dump result carries a trailing newline, and removing the last character leaves just
		// the value.
		String role = command.getResult();
		role = role.substring(0, role.length()-1);
		actor.setRole(role);

		//print path $kernelID select attribute[ActorType]
		cmd = "print path $1 select $2 dump";
		attribute = "attribute["+CAT3DExpActorRest.KEY_ACTOR_TYPE+"]";
		args = new String[]{kernelID, attribute};
		try
		{
			if (!command.executeCommand(context, cmd, args))
			{
				CAT3DExpRestLogger.logError(command.getError().trim());
				throw new CAT3DExpRestExceptionInternal();
			}
		}
		catch (MatrixException e)
		{
			CAT3DExpRestLogger.logError(e.getMessage());
			throw new CAT3DExpRestExceptionInternal();
		}
		String type = command.getResult();
		type = type.substring(0, type.length()-1);
		actor.setActorType(type);

		//print path $kernelID select attribute[ActorID]
		cmd = "print path $1 select $2 dump";
		attribute = "attribute["+CAT3DExpActorRest.KEY_ACTOR_ID+"]";
		args = new String[]{kernelID, attribute};
		try
		{
			if (!command.executeCommand(context, cmd, args))
			{
				CAT3DExpRestLogger.logError(command.getError().trim());
				throw new CAT3DExpRestExceptionInternal();
			}
		}
		catch (MatrixException e)
		{
			CAT3DExpRestLogger.logError(e.getMessage());
			throw new CAT3DExpRestExceptionInternal();
		}
		String actorID = command.getResult();
		actorID = actorID.substring(0, actorID.length()-1);
		actor.setActorID(actorID);

		//print path $kernelID select $element
		cmd = "print path $1 select $2 dump";
		// KEY_ASSET_ID is used as the select expression as it stands, without attribute[...]
		// around it. Its result is then used as the business object identifier in the type and
		// name lookups below.
		attribute = CAT3DExpActorRest.KEY_ASSET_ID;
		args = new String[] {kernelID, attribute};
		try
		{
			if (!command.executeCommand(context, cmd, args))
			{
				CAT3DExpRestLogger.logError(command.getError().trim());
				throw new CAT3DExpRestExceptionInternal();
			}
		}
		catch (MatrixException e)
		{
			CAT3DExpRestLogger.logError(e.getMessage());
			throw new CAT3DExpRestExceptionInternal();
		}
		// TODO test if element exits otherwise do nothing

		String assetID = command.getResult();
		assetID = assetID.substring(0, assetID.length()-1);
		actor.setAssetID(assetID);

		//print path $kernelID select attribute[$attribute]
		cmd = "print path $1 select $2 dump";
		attribute = "attribute["+CAT3DExpActorRest.KEY_POSITION+"]";
		args = new String[] {kernelID, attribute};
		try
		{
			if (!command.executeCommand(context, cmd, args))
			{
				CAT3DExpRestLogger.logError(command.getError().trim());
				throw new CAT3DExpRestExceptionInternal();
			}
		}
		catch (MatrixException e)
		{
			CAT3DExpRestLogger.logError(e.getMessage());
			throw new CAT3DExpRestExceptionInternal();
		}
		String position = command.getResult();
		position = position.substring(0, position.length()-1);
		actor.setPosition(position);

		// Get AssetType
		//print bus $assetID select $type dump
		cmd = "print bus $1 select $2 dump";
		// The asset's type decides which attribute holds its display name, so it is read before
		// the name.
		attribute = "type";
		args = new String[]{assetID, attribute};
		try
		{
			if (!command.executeCommand(context, cmd, args))
			{
				actor.setAssetName("#ERROR#");
			} else
            {
                String assetType = command.getResult();
                assetType = assetType.substring(0, assetType.length() - 1);
                actor.setAssetType(assetType);
            }
		}
		catch (MatrixException e)
		{
			actor.setAssetType("#ERROR#");
		}

		// Get AssetName
		if (actor.getAssetType().equals("ENOStrRefinementSpecification"))
		{
			//print bus $assetID select $attribute dump
			cmd = "print bus $1 select $2 dump";
			attribute = "attribute[Title]";
			args = new String[] {assetID, attribute};
		}
		else
		{
			//print bus $assetID select attribute[V_Name] dump
			cmd = "print bus $1 select $2 dump";
			attribute = "attribute[V_Name]";
			args = new String[] {assetID, attribute};
		}


		// Failures in this lookup are recorded on the actor instead of being thrown, so one
		// unreadable asset does not block reading or listing its actor.
		try
		{
			if (!command.executeCommand(context, cmd, args))
			{
				actor.setAssetName("#ERROR#");
			}
			else
			{
				String assetName = command.getResult();
				assetName = assetName.substring(0, assetName.length() - 1);
				actor.setAssetName(assetName);
			}
		}
		catch (MatrixException e)
		{
			actor.setAssetName("#ERROR#");
		}

		return actor;
	}

	/**
	 * Return list of actor object of an experience
	 * 
	 * @param context
	 * @param expId experience relative URI of 3Dspace ('/assets/CONTAINER.xxxx.yyyy')
	 * @param role optional
	 * @param actorType optional
	 * @param assetPhysicalID optional
	 * @param rangeOffset
	 * @param rangeMaxItems
	 */
	public static ArrayList<CAT3DExpActorRest> listSR(Context context, String expId, String role, String actorType, String assetPhysicalID, int rangeOffset,
	                                                  int rangeMaxItems) throws CAT3DExpRestException
	{
		ArrayList<CAT3DExpActorRest> list = new ArrayList<>();
		MQLCommand command = new MQLCommand();

		// role must be non-null because isEmpty is called on it. An empty role leaves role_lib
		// empty, and every string contains "", so the role check below then passes for all actors.
		String role_lib = "";
		if (!role.isEmpty()) {
			ArrayList<String> roleKeyName = CAT3DExpRestRoles.getInstance().getRoleKeyName(role);
			role_lib = roleKeyName.get(0);
		}

		// Get All SR Kernel Id and All IDRel
		//print bus $expID select $attribute.id $attribute.attribute[$attrName] dump
		String cmd = "print bus $1 select $2 $3 dump";
		String attribute = "paths[SemanticRelation].path.id";
		String attrName = "paths[SemanticRelation].path.attribute[IDRel]";
		String[] args = {expId, attribute, attrName};
		try
		{
			if (!command.executeCommand(context, cmd, args))
			{
				CAT3DExpRestLogger.logError(command.getError().trim());
				throw new CAT3DExpRestExceptionInternal();
			}
		}
		catch (MatrixException e)
		{
			// An experience with no SemanticRelation path makes this select fail with this
			// message, and that case returns an empty list instead of an error.
			if (e.getMessage().contains("paths[SemanticRelation].path.id does not exist"))
			{
				// Means experience has no actor
				return list;
			}
			else
			{
				CAT3DExpRestLogger.logError(e.getMessage());
				throw new CAT3DExpRestExceptionInternal();
			}
		}

		// Removing the newlines collapses the dump into one comma-separated string that can be
		// split directly.
		String result = command.getResult().replace("\n", "");

		if (result.isEmpty())
		{
			// Means experience has no actor
			return list;
		}

		String[] array = result.split(",");

		// An odd count means the IDs and IDRel values cannot be paired one-to-one, so the listing
		// is aborted.
		if (array.length%2 != 0)
		{
			CAT3DExpRestLogger.logError("Cannot find a match between ID and IDRel");
			throw new CAT3DExpRestExceptionInternal();
		}

		// Get ID sorted by IDRel
		List<String> sortedID = new ArrayList<>();
		// Each entry is stored as IDRel#kernelID. For example, "k1,k2,k3,5,2,9" gives 5#k1, 2#k2
		// and 9#k3, and the numeric sort on the part before # orders them k2, k1, k3. The numeric
		// sort puts 10 after 9, which a string sort would not.
		for (int index = 0; index < array.length/2; index++)
		{
			sortedID.add(array[index + array.length/2] + "#" + array[index]);
		}
		sortedID.sort(Comparator.comparingInt(entry -> Integer.parseInt(entry.split("#")[0])));

		// After sorting, each entry is reduced to its kernel ID, so the list holds the paths in
		// IDRel order.
		for (int index = 0; index < sortedID.size(); index++)
		{
			String[] split = sortedID.get(index).split("#");
			String SRKernel = split[1];
			sortedID.set(index, SRKernel);
		}

		// rangeOffset counts matching actors to skip, not raw paths. Every path is read in full
		// with getSRbyKernel before the filters run, until the page is full.
		int offset = rangeOffset;

		for (int index = 0; index < sortedID.size(); index++)
		{
			String id = sortedID.get(index);
			CAT3DExpActorRest actor = getSRbyKernel(context, id);

            // Filters match by substring containment, not by equality. actorType and
            // assetPhysicalID must be non-null and are passed as empty strings to skip filtering.
            boolean add = true;
            // check role
            if (!actor.m_role.contains(role_lib))
            {
                add = false;
            }
            // check actor_type
            else if (!actor.m_actorType.contains(actorType))
            {
                add = false;
            }
			// check physical id
			if (!actor.m_assetID.contains(assetPhysicalID))
			{
				add = false;
			}
			if (add)
			{
				// For example, with offset 2 and rangeMaxItems 3, the first two matches are
				// skipped, the next three are added, and the loop stops at the third.
				if (offset == 0)
				{
					list.add(actor);
				}
				else
				{
					offset--;
				}
				if (list.size() == rangeMaxItems)
				{
					break;
				}
			}
		}

		return list;
	}

	/**
	 * Update actor's asset and position, return updated actor
	 * @param context
	 * @param expId experience of 3Dspace ('CONTAINER.xxxx.yyyy')
	 * @param actorID (633AFF0E60080000ACC994E800128BF5)
	 * @param assetPhysicalID Physical ID of the actor ('433A0C3000006AF6')
	 * @param position position of the actor ('10.0,10.0,...,10.0')
	 */
	public static CAT3DExpActorRest updateSR(Context context,
                                               String expId,
                                               String actorID,
                                               String assetPhysicalID,
                                               String position) throws CAT3DExpRestException {
		// Get KernelID with UUID
		String kernelID = getKernelIDFromUUID(context, expId, actorID);
		return updateSRbyKernel(context, kernelID, assetPhysicalID, position);
	}

	/**
	 * Writes the position and then the asset, each only when its argument is non-null and
	 * non-empty. It returns the actor as re-read, so the result shows what is stored and not just
	 * the inputs.
	 */
	private static CAT3DExpActorRest updateSRbyKernel(Context context, String kernelID, String assetPhysicalID, String position) throws CAT3DExpRestException {
		MQLCommand command = new MQLCommand();

		// Modify Position
		if ((position != null) && (!position.isEmpty()))
		{
			// The position must have exactly twelve comma-separated entries. For example, "1,0,0"
			// splits into three and gets a 400. The entries are not parsed as numbers here; each
			// is passed as its own argument and rejoined with commas in the command.
			String[] positionArray = position.split(",");

			final int expectedArraySize = 12;

			if (positionArray.length != expectedArraySize)
			{
				throw new CAT3DExpRestExceptionParameter(400, CAT3DExpRestErrors.ERROR_PARAM_INVALID_POSITION, expectedArraySize + " entry are required");
			}

			//mod path $1 $2 $3,$4,$5,$6,$7,$8,$9,$10,$11,$12,$13,$14
			String cmd = "mod path $1 $2 $3,$4,$5,$6,$7,$8,$9,$10,$11,$12,$13,$14";
			String[] args = {kernelID, CAT3DExpActorRest.KEY_POSITION, positionArray[0], positionArray[1], positionArray[2], positionArray[3], positionArray[4], positionArray[5],
							 positionArray[6], positionArray[7], positionArray[8], positionArray[9], positionArray[10], positionArray[11]};
			try
			{
				if (!command.executeCommand(context, cmd, args))
				{
					CAT3DExpRestLogger.logError(command.getError().trim());
					throw new CAT3DExpRestExceptionInternal();
				}
			}
			catch (MatrixException e)
			{
				CAT3DExpRestLogger.logError(e.getMessage());
				throw new CAT3DExpRestExceptionInternal();
			}
		}

		// Modify Asset
		if ((assetPhysicalID != null) && (!assetPhysicalID.isEmpty()))
		{
			// The asset's IDs are fetched before any mod, so a missing asset gives a 400 before
			// the path's element is changed.
			ArrayList<String> idList = getAllID(context, assetPhysicalID);
			String majorid = idList.get(0);
			String logicalid = idList.get(1);
			String proxyStamp = idList.get(2);

			//mod path $1 $2 $3 $4 $5
			String cmd = "mod path $1 $2 $3 $4 $5";
			// The same five-argument template is reused for four updates of element 0: physicalid
			// here, then majorid, logicalid and proxystamp. proxystamp is set from the asset's
			// updatestamp, matching what createSR writes.
			String[] args = {kernelID, "element", "0", "physicalid", assetPhysicalID};
			try
			{
				if (!command.executeCommand(context, cmd, args))
				{
					CAT3DExpRestLogger.logError(command.getError().trim());
					throw new CAT3DExpRestExceptionInternal();
				}
			}
			catch (MatrixException e)
			{
				CAT3DExpRestLogger.logError(e.getMessage());
				throw new CAT3DExpRestExceptionInternal();
			}

			try
				{
					if(!command.executeCommand(context, cmd, new String[]{kernelID, "element", "0", "majorid", majorid}))
					{
						CAT3DExpRestLogger.logError(command.getError().trim());
						throw new CAT3DExpRestExceptionInternal();
					}
				}
			catch (MatrixException e)
				{
					CAT3DExpRestLogger.logError(e.getMessage());
					throw new CAT3DExpRestExceptionInternal();
				}

			try
				{
					if(!command.executeCommand(context, cmd, new String[]{kernelID, "element", "0", "logicalid", logicalid}))
					{
						CAT3DExpRestLogger.logError(command.getError().trim());
						throw new CAT3DExpRestExceptionInternal();
					}
				}
			catch (MatrixException e)
				{
					CAT3DExpRestLogger.logError(e.getMessage());
					throw new CAT3DExpRestExceptionInternal();
				}

			try
				{
					if(!command.executeCommand(context, cmd, new String[]{kernelID, "element", "0", "proxystamp", proxyStamp}))
					{
						CAT3DExpRestLogger.logError(command.getError().trim());
						throw new CAT3DExpRestExceptionInternal();
					}
				}
			catch (MatrixException e)
				{
					CAT3DExpRestLogger.logError(e.getMessage());
					throw new CAT3DExpRestExceptionInternal();
				}

		}

		// Get new updated actor with kernelId
		CAT3DExpActorRest actor = getSRbyKernel(context, kernelID);
		return actor;
	}

	/**
	 * Delete actor
	 * 
	 * @param context 
	 * @param expId
	 * @param actorId
	 */
	public static void deleteSR(Context context,
								String expId,
								String actorId) throws CAT3DExpRestException {
		// Get KernelID with UUID
		String kernelID = getKernelIDFromUUID(context, expId, actorId);

		// The ownership check in getKernelIDFromUUID runs first, so an ID belonging to another
		// experience gives a 404 and nothing is deleted.
		deleteSRbyKernel(context, expId, kernelID);

	}

	private static void deleteSRbyKernel(Context context, String expId, String kernelID) throws CAT3DExpRestException {
		MQLCommand command = new MQLCommand();

		//delete path $1
		String cmd = "delete path $1";
		String[] args = {kernelID};
		try
		{
			if (!command.executeCommand(context, cmd, args))
			{
				CAT3DExpRestLogger.logError(command.getError().trim());
				throw new CAT3DExpRestExceptionInternal();
			}
		}
		catch (MatrixException e)
		{
			CAT3DExpRestLogger.logError(e.getMessage());
			throw new CAT3DExpRestExceptionInternal();
		}
	}

	/**
	 * Concatenates the upper-cased hex of four random ints. Integer.toHexString drops leading
	 * zeros and gives 1 to 8 digits per int, so the result is at most 32 characters. For example,
	 * nextInt returning -1 contributes FFFFFFFF.
	 */
	private static String generateUUID()
	{
		String uuid = "";

		for (int i = 0; i < 4; i++)
		{
			uuid += Integer.toHexString(new Random().nextInt());
		}

		return uuid.toUpperCase();
	}

	/**
	 * Finds the kernel ID of the SemanticRelation path whose actor ID attribute matches uuid with
	 * the ~= operator, and then confirms the path's owner is expId. An unknown ID or a path owned
	 * by another experience gives a 404.
	 */
	private static String getKernelIDFromUUID(Context context, String expId, String uuid) throws CAT3DExpRestException {
		String kernelId = "";

		String cmd = "query path type ${type} where <bound> select ${id} dump";
		Map<String, String> args = new HashMap<>();
		args.put("type", "SemanticRelation");
		args.put("id", "id");

		Map<String, String> options = new HashMap<>();
		String option = "attribute[${NameAttr}]~=${NameVal}";
		options.put("NameAttr", CAT3DExpActorRest.KEY_ACTOR_ID);
		options.put("NameVal", uuid);

		try
		{
			// The where clause is passed as a separate option template with its own substitution
			// map, so the uuid is filled in as an argument.
			kernelId = MQLCommand.exec(context, cmd, args, option, options);
		}
		catch (MatrixException e)
		{
			CAT3DExpRestLogger.logError(e.getMessage());
			throw new CAT3DExpRestExceptionInternal();
		}
		// The dump line begins with the path type followed by a comma. Removing that prefix leaves
		// only the ID, and when nothing matched the result is empty.
		kernelId = kernelId.replace("SemanticRelation,", "");
		if (kernelId.isEmpty())
		{
            throw new CAT3DExpRestExceptionParameter(404, CAT3DExpRestErrors.ERROR_PARAM_INVALID_ACTOR_ID,
                    "Cannot find an actor with id " + uuid);
		}

		//print path $1 select $2 dump
		MQLCommand command = new MQLCommand();
		String cmd2 = "print path $1 select $2 dump";
		String[] args2 = {kernelId, "fullkey"};
		try
		{
			// A path that cannot be printed here is reported as a missing actor (404) and is not
			// logged, unlike the query failure above.
			if (!command.executeCommand(context, cmd2, args2))
			{
				throw new CAT3DExpRestExceptionParameter(404, CAT3DExpRestErrors.ERROR_PARAM_INVALID_ACTOR_ID,
                    "Cannot find an actor with id " + uuid);
			}
		}
		catch (MatrixException e)
		{
			CAT3DExpRestLogger.logError(e.getMessage());
			throw new CAT3DExpRestExceptionInternal();
		}

		String fullkey = command.getResult();
		// fullkey starts with "owner:<owner>/..."; the owner is cut out only to be named in the
		// error. The actor belongs to the experience only when that owner is expId itself.
		if (!fullkey.startsWith("owner:" + expId + "/"))
		{
			String[] array = fullkey.split("/");
			String owner = array[0];
			owner = owner.replace("owner:", "");
            throw new CAT3DExpRestExceptionParameter(404, CAT3DExpRestErrors.ERROR_PARAM_INVALID_ACTOR_ID,
					"Actor " + uuid + " does not match with experience " + expId + ". Found : " + owner);
		}

		return kernelId;
	}

	/**
	 * Returns the business object type of assetID with the trailing newline removed. createSR
	 * writes this value as the path's element type.
	 */
	public static String getType(Context context, String assetID) throws CAT3DExpRestException{
		MQLCommand command = new MQLCommand();
		
		String cmd = "print bus $1 select $2 dump";
		String[] args = {assetID, "type"};
		try
		{
			if (!command.executeCommand(context, cmd, args))
			{
				CAT3DExpRestLogger.logError(command.getError().trim());
				throw new CAT3DExpRestExceptionInternal();
			}
		}
		catch (MatrixException e)
		{
			CAT3DExpRestLogger.logError(e.getMessage());
			throw new CAT3DExpRestExceptionInternal();
		}
		String type = command.getResult();

		// Delete next line char
		type = type.substring(0, type.length()-1);
		
		return type;
	}

	/**
	 * Runs three separate prints with the same args and returns their results in a fixed order:
	 * majorid, logicalid, updatestamp. Callers read them by index. Each failure becomes a 400
	 * invalid-asset parameter error, because a failing print here points to a bad asset ID from
	 * the request.
	 */
	private static ArrayList<String> getAllID(Context context,
                                              String assetID) throws CAT3DExpRestException {
		ArrayList<String> list = new ArrayList<>();
		MQLCommand command = new MQLCommand();

		//print bus $1 select majorid dump
		String cmd = "print bus $1 select majorid dump";
		String[] args = new String[] {assetID};
		try
		{
			if (!command.executeCommand(context, cmd, args))
			{
				CAT3DExpRestLogger.logError(command.getError().trim());
                throw new CAT3DExpRestExceptionParameter(400, CAT3DExpRestErrors.ERROR_PARAM_INVALID_ASSET,
                        "Something went wrong while searching for asset. Maybe it has been delete or does not exist.");
			}
		}
		catch (MatrixException e)
		{
			CAT3DExpRestLogger.logError(e.getMessage());
            throw new CAT3DExpRestExceptionParameter(400, CAT3DExpRestErrors.ERROR_PARAM_INVALID_ASSET,
                    "Something went wrong while searching for asset. Maybe it has been delete or does not exist.");
		}
		String majorid = command.getResult();
		majorid = majorid.substring(0, majorid.length()-1);
		list.add(majorid);

		//print bus $1 select logicalid dump
		cmd = "print bus $1 select logicalid dump";
		try
		{
			if (!command.executeCommand(context, cmd, args))
			{
				CAT3DExpRestLogger.logError(command.getError().trim());
				throw new CAT3DExpRestExceptionParameter(400, CAT3DExpRestErrors.ERROR_PARAM_INVALID_ASSET,
						"Something went wrong while searching for asset. Maybe it has been delete or does not exist.");
			}
		}
		catch (MatrixException e)
		{
			CAT3DExpRestLogger.logError(e.getMessage());
			throw new CAT3DExpRestExceptionParameter(400, CAT3DExpRestErrors.ERROR_PARAM_INVALID_ASSET,
					"Something went wrong while searching for asset. Maybe it has been delete or does not exist.");
		}
		String logicalid = command.getResult();
		logicalid = logicalid.substring(0, logicalid.length()-1);
		list.add(logicalid);

		//print bus $1 select updatestamp dump
		cmd = "print bus $1 select updatestamp dump";
		try
		{
			if (!command.executeCommand(context, cmd, args))
			{
				CAT3DExpRestLogger.logError(command.getError().trim());
				throw new CAT3DExpRestExceptionParameter(400, CAT3DExpRestErrors.ERROR_PARAM_INVALID_ASSET,
						"Something went wrong while searching for asset. Maybe it has been delete or does not exist.");
			}
		}
		catch (MatrixException e)
		{
			CAT3DExpRestLogger.logError(e.getMessage());
			throw new CAT3DExpRestExceptionParameter(400, CAT3DExpRestErrors.ERROR_PARAM_INVALID_ASSET,
					"Something went wrong while searching for asset. Maybe it has been delete or does not exist.");
		}
		String updatestamp = command.getResult();
		updatestamp = updatestamp.substring(0, updatestamp.length()-1);
		list.add(updatestamp);

		return list;
	}
	
	/**
	 * Scans the IDRel attribute on every SemanticRelation path of the experience and returns the
	 * largest value plus one. For example, "2,7,3" gives 8, and an empty result gives 1. Each
	 * entry goes through Integer.valueOf, so any non-numeric entry raises NumberFormatException
	 * out of this method.
	 */
	private static int getIDRel(Context context, String expId) throws CAT3DExpRestException {
		int idRel = 0;
		
		MQLCommand command = new MQLCommand();
		String cmd = "print bus $1 select $2 dump";
		String[] args = {expId, "paths[SemanticRelation].path.attribute[IDRel]"};
		try
		{
			if (!command.executeCommand(context, cmd, args))
			{
				CAT3DExpRestLogger.logError(command.getError().trim());
				throw new CAT3DExpRestExceptionInternal();
			}
		}
		catch (MatrixException e)
		{
			CAT3DExpRestLogger.logError(e.getMessage());
			throw new CAT3DExpRestExceptionInternal();
		}
		String result = command.getResult().replace("\n", "");
		
		if (!result.isEmpty())
		{
			String[] splitArray = result.split(",");
			
			for (String element : splitArray)
			{
				if (idRel <= Integer.valueOf(element))
				{
					idRel = Integer.valueOf(element);
				}
			}
		}

		return idRel + 1;
	}

	/**
	 * Works like getIDRel on the AppIndex attribute: it takes the largest value over all
	 * SemanticRelation paths of the experience and adds one. For example, "1,4" gives 5, and an
	 * empty result gives 1.
	 */
	private static int getAppIndex(Context context, String expId, String role) throws CAT3DExpRestException {
		int appIndex = 0;

		MQLCommand command = new MQLCommand();
		String cmd = "print bus $1 select $2 dump";
		String[] args = {expId, "paths[SemanticRelation].path.attribute[AppIndex]"};
		try
		{
			if (!command.executeCommand(context, cmd, args))
			{
				CAT3DExpRestLogger.logError(command.getError().trim());
				throw new CAT3DExpRestExceptionInternal();
			}
		}
		catch (MatrixException e)
		{
			CAT3DExpRestLogger.logError(e.getMessage());
			throw new CAT3DExpRestExceptionInternal();
		}
		String result = command.getResult().replace("\n", "");

		if (!result.isEmpty())
		{
			String[] splitArray = result.split(",");

			for (String element : splitArray)
			{
				if (appIndex <= Integer.valueOf(element))
				{
					appIndex = Integer.valueOf(element);
				}
			}
		}

		return appIndex + 1;
	}
}
