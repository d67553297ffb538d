package com.lanvebex.excite.experiencecore.restService;

import java.net.HttpURLConnection;

import com.lanvebex.excite.experiencecore.impl.CAT3DExpExperiencesRestImplem;
import com.lanvebex.excite.experiencecore.impl.CAT3DExpRestErrors;
import com.lanvebex.excite.experiencecore.impl.CAT3DExpRestException;
import com.lanvebex.excite.experiencecore.impl.CAT3DExpRestExceptionInternal;
import com.lanvebex.excite.experiencecore.impl.CAT3DExpRestExceptionParameter;
import com.lanvebex.excite.experiencecore.impl.CAT3DExpRestLogger;
import com.lanvebex.excite.experiencecore.impl.CAT3DExpRestService;
import com.lanvebex.platform.restServices.RestService;

import jakarta.json.JsonObject;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.DELETE;
import jakarta.ws.rs.DefaultValue;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

/**
 * The Experience Service consists in a set of REST services allowing the access
 * to experiences and their actors.
 */
@Path("experiences")
public class CAT3DExpExperienceRestServices extends RestService {
	/** Common implementation */
	CAT3DExpExperiencesRestImplem m_restImplem;

	/**
	 * Constructor
	 */
	public CAT3DExpExperienceRestServices() {
		// One implementation object is created per service instance, and every endpoint hands its
		// data work to it.
		m_restImplem = new CAT3DExpExperiencesRestImplem();
	}

	/**
	 * <p>
	 * Creates an experience. The output is an experience object
	 * </p>
	 * Output for success
	 * <ul>
	 * <li>HTTP_CODE 200 : OK</li>
	 * <li>Content : the created experience</li>
	 * </ul>
	 *
	 * @param HttpServletRequest
	 *            request the current request
	 * @param String
	 *            body : the experience to create
	 * 
	 * @return Response
	 * 
	 */
	@POST
	@Consumes({ MediaType.APPLICATION_JSON, "application/ds-json" })
	@Produces( MediaType.APPLICATION_JSON)
	public Response createExperience(@Context HttpServletRequest request, String body) {
		// This flag is passed to both startContext and stopContext. False opens a write
		// transaction that is committed on stop; a failed request sets it so stop aborts instead.
		boolean readOnly = false;

		CAT3DExpRestLogger.logInfo("### IN - Create experience :\n" + body);

		matrix.db.Context cxt = null;

		try {
			/* Retrieve context */
			cxt = getContext(request);
			// If the context already has an active transaction, startContext leaves it as it is,
			// but stopContext below still commits or aborts it and shuts the context down.
			startContext(cxt, readOnly);
			
			// Only the write endpoints check the license, and they do it after the transaction has
			// started. On a license failure the catch block builds the error and the finally block
			// aborts the write transaction, which holds no changes from this request yet.
			CAT3DExpRestService.getInstance().checkLicense(cxt);

			JsonObject experience = m_restImplem.createExperience(cxt, body);

			CAT3DExpRestLogger.logInfo("### OUT - Create experience :\n" + experience.toString());

			return Response.ok(experience.toString()).build();

		} catch (CAT3DExpRestException e) {
			// Nothing of a failed write is kept: stopContext aborts instead of committing.
			readOnly = true;
			// Each CAT3DExpRestException carries its own HTTP status, and the JSON error body is
			// built from it. Other exception types are not caught here.
			String sJSONError = CAT3DExpRestErrors.getInstance().createJSONError(e);
			return Response.status(e.getHTTPErrorCode()).entity(sJSONError).build();
		} finally {
			try {
				stopContext(cxt, readOnly);
			} catch (CAT3DExpRestException e) {
				String sJSONError = CAT3DExpRestErrors.getInstance().createJSONError(e);
				// Returning from finally replaces what the try or catch block was returning. A
				// failed commit, abort or shutdown therefore turns an already built 200 response
				// into this error, and any unchecked exception thrown in the try block is dropped.
				return Response.status(e.getHTTPErrorCode()).entity(sJSONError).build();
			}
		}
	}

	/**
	 * <p>
	 * get the experience description.
	 * </p>
	 *	Output
	 *	<ul>
	 *		<li>HTTP_CODE 200 : OK</li>
	 *		<li>Content : the experience</li>
	 *	</ul>
	 * 
	 * @param HttpServletRequest
	 *            request the current request
	 * @param String
	 *            experienceID : the experience ID
	 *
	 * @return Response
	 */
	@GET
	@Path("{experienceID}")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getExperience(@Context HttpServletRequest request, 
			@PathParam("experienceID") String experienceID) {
		// Read-only, so stopContext aborts the transaction instead of committing it.
		boolean readOnly = true;

		CAT3DExpRestLogger.logInfo("### IN - Get experience : " + experienceID);
		
		matrix.db.Context cxt = null;

		try {
			/* Retrieve context */
			cxt = getContext(request);
			startContext(cxt, readOnly);

			JsonObject experience = m_restImplem.getExperience(cxt, experienceID);

			CAT3DExpRestLogger.logInfo("### OUT - Get Experience : " + experience.toString());
			
			return Response.ok(experience.toString()).build();
		} catch (CAT3DExpRestException e) {
			String sJSONError = CAT3DExpRestErrors.getInstance().createJSONError(e);
			return Response.status(e.getHTTPErrorCode()).entity(sJSONError).build();
		} finally {
			try {
				stopContext(cxt, readOnly);
			} catch (CAT3DExpRestException e) {
				String sJSONError = CAT3DExpRestErrors.getInstance().createJSONError(e);
				return Response.status(e.getHTTPErrorCode()).entity(sJSONError).build();
			}
		}
	}

	/**
	 * <p>
	 * Return the list of experiences, filtered by the optional parameters.
	 * </p>
	 * Output
	 * <ul>
	 * <li>Content : the list of experiences</li>
	 * </ul>
	 * 
	 * @param HttpServletRequest
	 *            request the current request
	 * @param String
	 *            $name : a filter using the Name
	 * @param String
	 *            $description : a filter using the description
	 * @param String 
	 *            $owner : a filter using the owner
	 * @param String
	 *            $experienceType : a filter using the experience type
	 * @param String
	 *            $pageStart : the page start
	 * @param String
	 *            $pageSize : the page size
	 * 
	 * @return Response
	 */
	@GET
	@Consumes({ MediaType.APPLICATION_JSON, "application/ds-json" })
	@Produces(MediaType.APPLICATION_JSON)
	public Response listExperiences(@Context HttpServletRequest request,
            @QueryParam("$name") @DefaultValue("") String name,
            @QueryParam("$description") @DefaultValue("") String description,
            @QueryParam("$owner") @DefaultValue("") String owner,
			@QueryParam("$experienceType") @DefaultValue("") String experienceType ,
			@QueryParam("$pageStart") @DefaultValue("0") String pgStart,
    		@QueryParam("$pageSize") @DefaultValue("10") String pgSize) {
        
		// This summary of the filters is used only for the log line.
		String data = "Name - " + name +  " | Description - " + description + " | Owner - " + owner
				        + " | Experience type - " + experienceType + " | Start - " + pgStart + " | Size - " + pgSize;
		
        boolean readOnly = true;
		
        CAT3DExpRestLogger.logInfo("### IN - List experience :\n" + data);

		matrix.db.Context cxt = null; 

		try {
			/* Retrieve context */
			cxt = getContext(request);
			startContext(cxt, readOnly);

			// Because of DefaultValue, filters missing from the query arrive as empty strings,
			// never null. Page start and size stay strings here and default to "0" and "10".
			JsonObject exp = m_restImplem.listExperience(cxt, name, description, owner, experienceType, pgStart, pgSize);

			CAT3DExpRestLogger.logInfo("### OUT - List experience :\n" + exp.toString());
			
			return Response.ok(exp.toString()).build();
		} catch (CAT3DExpRestException e) {
			String sJSONError = CAT3DExpRestErrors.getInstance().createJSONError(e);
			return Response.status(e.getHTTPErrorCode()).entity(sJSONError).build();
		} finally {
			try {
				stopContext(cxt, readOnly);
			} catch (CAT3DExpRestException e) {
				String sJSONError = CAT3DExpRestErrors.getInstance().createJSONError(e);
				return Response.status(e.getHTTPErrorCode()).entity(sJSONError).build();
			}
		}
	}

	/**
	 * <p>
	 * This service updates an experience
	 * </p>
	 * Output
	 * <ul>
	 * <li>HTTP_CODE 200 : OK</li>
	 * </ul>
	 * Output for error Please refer to the error section
	 * 
	 * @param HttpServletRequest
	 *            request the current request
	 * @param String
	 *            experienceID : the experience ID
	 * @param String
	 *            body : the changed experience body
	 * 
	 * @return Response
	 */
	@PUT
	@Path("{experienceID}")
	@Consumes({ MediaType.APPLICATION_JSON, "application/ds-json" })
	@Produces(MediaType.APPLICATION_JSON)
	public Response updateExperience(@Context HttpServletRequest request,
			@PathParam("experienceID") String experienceID, String body) {
		boolean readOnly = false;

		CAT3DExpRestLogger.logInfo("### IN - Update experience : " + experienceID + " :\n" + body);

		matrix.db.Context cxt = null;

		try {
			/* Retrieve context */
			cxt = getContext(request);
			startContext(cxt, readOnly);

			CAT3DExpRestService.getInstance().checkLicense(cxt);

			JsonObject obj = m_restImplem.updateExperience(cxt, experienceID, body);

			CAT3DExpRestLogger.logInfo("### OUT - Update experience : " + obj.toString());

			return Response.ok(obj.toString()).build();
		} catch (CAT3DExpRestException e) {
			// Nothing of a failed write is kept: stopContext aborts instead of committing.
			readOnly = true;
			String sJSONError = CAT3DExpRestErrors.getInstance().createJSONError(e);
			return Response.status(e.getHTTPErrorCode()).entity(sJSONError).build();
		} finally {
			try {
				stopContext(cxt, readOnly);
			} catch (CAT3DExpRestException e) {
				String sJSONError = CAT3DExpRestErrors.getInstance().createJSONError(e);
				return Response.status(e.getHTTPErrorCode()).entity(sJSONError).build();
			}
		}
	}

	/**
	 * <p>
	 * This service deletes an experience
	 * </p>
	 * Output
	 * <ul>
	 * <li>HTTP_CODE 200 : 'Delete'</li>
	 * </ul>
	 * Output for error Please refer to the error section
	 * 
	 * @param HttpServletRequest
	 *            request the current request
	 * @param String
	 *            experienceID : the experience ID
	 * 
	 * @return Response
	 */
	@DELETE
	@Path("{experienceID}")
	@Produces(MediaType.APPLICATION_JSON)
	public Response deleteExperience(@Context HttpServletRequest request,
			@PathParam("experienceID") String experienceID) {
		boolean readOnly = false;
		
		CAT3DExpRestLogger.logInfo("### IN - Delete experience : " + experienceID);
		
		matrix.db.Context cxt = null;

		try {
			/* Retrieve context */
			cxt = getContext(request);
			startContext(cxt, readOnly);
			
			CAT3DExpRestService.getInstance().checkLicense(cxt);
			
			// On success the response is 200 with no body.
			m_restImplem.deleteExperience(cxt, experienceID);

			return Response.ok().build();
		} catch (CAT3DExpRestException e) {
			// Nothing of a failed write is kept: stopContext aborts instead of committing.
			readOnly = true;
			String sJSONError = CAT3DExpRestErrors.getInstance().createJSONError(e);
			return Response.status(e.getHTTPErrorCode()).entity(sJSONError).build();
		} finally {
			try {
				stopContext(cxt, readOnly);
			} catch (CAT3DExpRestException e) {
				String sJSONError = CAT3DExpRestErrors.getInstance().createJSONError(e);
				return Response.status(e.getHTTPErrorCode()).entity(sJSONError).build();
			}
		}
	}

	/**
	 * This service returns the snapshot stream of the related experience
	 * 
	 * @param request
	 * @param experienceID
	 * @return Response
	 */
	@GET
	@Path("{experienceID}/snapshot/")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getExperienceSnapshotStream(@Context HttpServletRequest request, 
			@PathParam("experienceID") String experienceID)
	{
		CAT3DExpRestLogger.logInfo( "Experience " + experienceID + " snapshot :\n");

		matrix.db.Context cxt = null;
		// No license check is done, as with the other read endpoints.
		boolean readOnly = true;
		String sJSONError;
		int nHTTPCode;

		try {
			cxt = getContext(request);
			startContext(cxt,  readOnly);

			return Response.ok(m_restImplem.getExperienceSnapshotStream(cxt, experienceID).toString()).build();
		} catch (CAT3DExpRestException e) {
			CAT3DExpRestLogger.logError("failed to get snapshot stream.");
			sJSONError = CAT3DExpRestErrors.getInstance().createJSONError(e);
			nHTTPCode = e.getHTTPErrorCode();

			return Response.status(nHTTPCode).entity(sJSONError).build();
		} finally {
			try {
				stopContext(cxt, readOnly);
			} catch (CAT3DExpRestException e) {
				sJSONError = CAT3DExpRestErrors.getInstance().createJSONError(e);
				nHTTPCode = e.getHTTPErrorCode();

				return Response.status(nHTTPCode).entity(sJSONError).build();
			}
		}

	}

	/**
	 * <p>
	 * This service adds actors to the experience.
	 * </p>
	 * Output
	 * <ul>
	 * <li>HTTP_CODE 200 : 'Created'</li>
	 * </ul>
	 * Output for error Please refer to the error section
	 * 
	 * @param HttpServletRequest
	 *            request the current request
	 * @param String
	 *            experienceID : the experience ID
	 * @param String
	 *            body : the actor to add
	 * 
	 * @return Response
	 */
	@POST
	@Path("{experienceID}/actors/")
	@Produces(MediaType.APPLICATION_JSON)
	public Response createSR(@Context HttpServletRequest request, @PathParam("experienceID") String experienceID,
			String body) {

		CAT3DExpRestLogger.logInfo("### IN - Experience " + experienceID + " create actor :\n" + body);

		boolean readOnly = false;
		matrix.db.Context cxt = null;
		// bStarted is set only after startContext returns. A failure in getContext, lockResource
		// or startContext therefore skips stopContext, and no commit or shutdown is attempted.
		boolean bStarted = false;
		try {
			/* Retrieve context */
			cxt = getContext(request);
			/* Lock Experience */
			CAT3DExpRestService.getInstance().lockResource(cxt, experienceID);

			// The experience is locked before the transaction starts. Actor creation and both
			// actor deletions take this lock, but updateSR does not.
			startContext(cxt, readOnly);
			bStarted = true;
			
			CAT3DExpRestService.getInstance().checkLicense(cxt);

			// The actors come back as nested objects under "results".
			String response = m_restImplem.createMulipleSR(cxt, experienceID, body).toString();
			
			CAT3DExpRestLogger.logInfo("### OUT - Create actor" + response);

			return Response.ok(response).build();

		} catch (CAT3DExpRestException e) {
			// Nothing of a failed write is kept: stopContext aborts instead of committing.
			readOnly = true;
			String sJSONError = CAT3DExpRestErrors.getInstance().createJSONError(e);
			return Response.status(e.getHTTPErrorCode()).entity(sJSONError).build();
		} finally {
			try {
				if (bStarted) {
					stopContext(cxt, readOnly);
					}
			} catch (CAT3DExpRestException e) {
				String sJSONError = CAT3DExpRestErrors.getInstance().createJSONError(e);
				return Response.status(e.getHTTPErrorCode()).entity(sJSONError).build();
			}
		}

	}

	/**
	 * <p>
	 * get the actor description.
	 * </p>
	 * Output
	 * <ul>
	 * <li>Content : the actor</li>
	 * </ul>
	 * Output for error Please refer to the error section
	 * 
	 * @param HttpServletRequest
	 *            request the current request
	 * @param String
	 *            experienceID: the experience ID
	 * @param String
	 *            actorID : the actor ID
	 * 
	 * @return Response
	 */
	@GET
	@Path("{experienceID}/actors/{actorID}")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getSR(@Context HttpServletRequest request, @PathParam("experienceID") String experienceID, 
			@PathParam("actorID") String actorID) {

		boolean readOnly = true;

		CAT3DExpRestLogger.logInfo("### IN - Experience " + experienceID + " get actor : " + actorID);

		matrix.db.Context cxt = null;
		try {
			/* Retrieve context */
			cxt = getContext(request);
			startContext(cxt, readOnly);

			JsonObject jsonData = m_restImplem.getSR(cxt, experienceID, actorID);

			CAT3DExpRestLogger.logInfo("### OUT - Get actor " + jsonData.toString());

			return Response.ok(jsonData.toString()).build();
		} catch (CAT3DExpRestException e) {
			String sJSONError = CAT3DExpRestErrors.getInstance().createJSONError(e);
			return Response.status(e.getHTTPErrorCode()).entity(sJSONError).build();
		} finally {
			try {
				stopContext(cxt, readOnly);
			} catch (CAT3DExpRestException e) {
				String sJSONError = CAT3DExpRestErrors.getInstance().createJSONError(e);
				return Response.status(e.getHTTPErrorCode()).entity(sJSONError).build();
			}
		}
	}

	/**
	 * <p>
	 * Return the list of actors, filtered by the optional parameters.
	 * </p>
	 * Output
	 * <ul>
	 * <li>Content : the list of actor</li>
	 * </ul>
	 * Output for error Please refer to the error section
	 * 
	 * @param HttpServletRequest
	 *            request the current request
	 * @param String
	 *            experienceId : the experience ID
	 * @param String
	 *            $role : a filter using the role name
	 * @param String
	 *            $actorType : a filter using the actor type
	 * @param String
	 *            $assetID : a filter using the asset ID
	 * @param String
	 *            $pageStart : the page start
	 * @param String
	 *            $pageSize : the page size
	 * @return Response
	 */
	@GET
	@Path("{experienceID}/actors/")
	@Consumes({ MediaType.APPLICATION_JSON, "application/ds-json" })
	@Produces(MediaType.APPLICATION_JSON)
	public Response listSR(@Context HttpServletRequest request, @PathParam("experienceID") String experienceID, 
			@QueryParam("$role") @DefaultValue("") String role,
			@QueryParam("$actorType") @DefaultValue("") String actorType,
			@QueryParam("$assetID") @DefaultValue("") String assetID,
			@QueryParam("$pageStart") @DefaultValue("0") String pgStart,
			@QueryParam("$pageSize") @DefaultValue("10") String pgSize)
	{

		String data = "Role - " + role + " | Actor type - " + actorType + " | Asset ID - " + assetID + " | Start - " + pgStart + " | Size - " + pgSize;
		boolean readOnly = true;
		
		CAT3DExpRestLogger.logInfo("### IN - Experience " + experienceID + " list actor :\n" + data);
		
		matrix.db.Context cxt = null;
		try {
			/* Retrieve context */
			cxt = getContext(request);
			startContext(cxt, readOnly);

			JsonObject jsonData = m_restImplem.listSR(cxt, experienceID, role, actorType, assetID, pgStart, pgSize);

			CAT3DExpRestLogger.logInfo("### OUT - " + jsonData.toString());
			
			return Response.ok(jsonData.toString()).build();
		} catch (CAT3DExpRestException e) {
			String sJSONError = CAT3DExpRestErrors.getInstance().createJSONError(e);
			return Response.status(e.getHTTPErrorCode()).entity(sJSONError).build();
		} finally {
			try {
				stopContext(cxt, readOnly);
			} catch (CAT3DExpRestException e) {
				String sJSONError = CAT3DExpRestErrors.getInstance().createJSONError(e);
				return Response.status(e.getHTTPErrorCode()).entity(sJSONError).build();
			}
		}
	}

	/**
	 * <p>
	 * This service Updates a SR
	 * </p>
	 * Output
	 * <ul>
	 * <li>HTTP_CODE 200 : OK</li>
	 * </ul>
	 * Output for error Please refer to the error section
	 * 
	 * @param HttpServletRequest
	 *            request the current request
	 * @param String
	 *            experienceID : the experience ID
	 * @param String
	 *            actorID : the actor ID
	 * @param String
	 *            body : the changed actor body
	 * 
	 * @return Response
	 */
	@PUT
	@Path("{experienceID}/actors/{actorID}")
	@Consumes({ MediaType.APPLICATION_JSON, "application/ds-json" })
	@Produces(MediaType.APPLICATION_JSON)
	public Response updateSR(@Context HttpServletRequest request,
			@PathParam("experienceID") String experienceID, @PathParam("actorID") String actorID, String body) {
		
		CAT3DExpRestLogger.logInfo("### IN - Experience " + experienceID + " update actor :\n" + body);
		
		boolean readOnly = false;
		matrix.db.Context cxt = null;
		boolean bStarted = false;
		try {
			/* Retrieve context */
			cxt = getContext(request);
			startContext(cxt, readOnly);
			// Set only once startContext has succeeded, so the stop in finally runs only for a
			// transaction started here.
			bStarted = true;
			
			CAT3DExpRestService.getInstance().checkLicense(cxt);
			
			JsonObject data = m_restImplem.updateSR(cxt, experienceID, actorID, body);
			
			CAT3DExpRestLogger.logInfo("### OUT - Uppdate actor :\n" + data.toString());

			return Response.ok(data.toString()).build();
		} catch (CAT3DExpRestException e) {
			// Nothing of a failed write is kept: stopContext aborts instead of committing.
			readOnly = true;
			String sJSONError = CAT3DExpRestErrors.getInstance().createJSONError(e);
			return Response.status(e.getHTTPErrorCode()).entity(sJSONError).build();
		} finally {
			try {
				if (bStarted) {
					stopContext(cxt, readOnly);
					}
			} catch (CAT3DExpRestException e) {
				String sJSONError = CAT3DExpRestErrors.getInstance().createJSONError(e);
				return Response.status(e.getHTTPErrorCode()).entity(sJSONError).build();
			}
		}
	}

	/**
	 * <p>
	 * This service deletes a single SR
	 * </p>
	 * Output
	 * <ul>
	 * <li>HTTP_CODE 200 : 'Delete'</li>
	 * </ul>
	 * Output for error Please refer to the error section
	 * 
	 * @param HttpServletRequest
	 *            request the current request
	 * @param String
	 *            experienceID : the experience ID
	 * @param String
	 *            actorID : the actor ID
	 * 
	 * @return Response
	 */
	@DELETE
	@Path("{experienceID}/actors/{actorID}")
	@Produces(MediaType.APPLICATION_JSON)
	public Response deleteSingleSR(@Context HttpServletRequest request,
			@PathParam("experienceID") String experienceID, @PathParam("actorID") String actorID) {
		
		CAT3DExpRestLogger.logInfo("### IN - Experience " + experienceID + " delete actor : " + actorID);
		
		boolean readOnly = false;
		matrix.db.Context cxt = null;
		boolean bStarted = false;
		try {
			/* Retrieve context */
			cxt = getContext(request);
			/* Lock Experience */
			CAT3DExpRestService.getInstance().lockResource(cxt, experienceID);

			startContext(cxt, readOnly);
			bStarted = true;
			
			CAT3DExpRestService.getInstance().checkLicense(cxt);
			
			m_restImplem.deleteSR(cxt, experienceID, actorID);

			return Response.ok().build();

		} catch (CAT3DExpRestException e) {
			// Nothing of a failed write is kept: stopContext aborts instead of committing.
			readOnly = true;
			String sJSONError = CAT3DExpRestErrors.getInstance().createJSONError(e);
			return Response.status(e.getHTTPErrorCode()).entity(sJSONError).build();
		} finally {
			try {
				if (bStarted) {
					stopContext(cxt, readOnly);
					}
			} catch (CAT3DExpRestException e) {
				String sJSONError = CAT3DExpRestErrors.getInstance().createJSONError(e);
				return Response.status(e.getHTTPErrorCode()).entity(sJSONError).build();
			}
		}
	}

	/**
	 * <p>
	 * This service deletes a array of Actors
	 * <p>
	 * Output
	 * <ul>
	 * <li>HTTP_CODE 200 : 'Delete'</li>
	 * </ul>
	 * Output for error Please refer to the error section
	 * 
	 * @param HttpServletRequest request
	 * 
	 * @param String experienceID :
	 *            the experience ID
	 * @param String actorsObjects :
	 *            the actors to delete in JSon format
	 * 
	 * @return Response
	 */
	@DELETE
	@Path("{experienceID}/actors/")
	@Consumes({ MediaType.APPLICATION_JSON, "application/ds-json" })
	@Produces(MediaType.APPLICATION_JSON)
	public Response deleteMultipleSR(@Context HttpServletRequest request,
			@PathParam("experienceID") String experienceID, String actorsObjects) {
		
		CAT3DExpRestLogger.logInfo("### IN - Experience " + experienceID + " delete actors :\n" + actorsObjects);
		
		boolean readOnly = false;
		matrix.db.Context cxt = null;
		boolean bStarted = false;
		try {
			/* Retrieve context */
			cxt = getContext(request);
			/* Lock Experience */
			CAT3DExpRestService.getInstance().lockResource(cxt, experienceID);

			startContext(cxt, readOnly);
			bStarted = true;
			
			CAT3DExpRestService.getInstance().checkLicense(cxt);
			
			m_restImplem.deleteMultipleSR(cxt, experienceID, actorsObjects);

			return Response.ok().build();

		} catch (CAT3DExpRestException e) {
			// Nothing of a failed write is kept: stopContext aborts instead of committing.
			readOnly = true;
			String sJSONError = CAT3DExpRestErrors.getInstance().createJSONError(e);
			return Response.status(e.getHTTPErrorCode()).entity(sJSONError).build();
		} finally {
			try {
				if (bStarted) {
					stopContext(cxt, readOnly);
					}
			} catch (CAT3DExpRestException e) {
				String sJSONError = CAT3DExpRestErrors.getInstance().createJSONError(e);
				return Response.status(e.getHTTPErrorCode()).entity(sJSONError).build();
			}
		}
	}

	/**
	 * Get the authenticated context from the session
	 * 
	 * @throws CAT3DExpRestExceptionParameter
	 */
	private matrix.db.Context getContext(HttpServletRequest httpRequest) throws CAT3DExpRestExceptionParameter {

		CAT3DExpRestLogger.logInfo("Getting context");

		matrix.db.Context cxt = null;

		try {
			// Any failure of the authentication lookup, checked or unchecked, becomes a 500 with
			// code 210. Only its message is kept.
			cxt = getAuthenticatedContext(httpRequest, false);
		} catch (Exception e1) {
			throw new CAT3DExpRestExceptionParameter(HttpURLConnection.HTTP_INTERNAL_ERROR, CAT3DExpRestErrors.ERROR_CONTEXT_GET, e1.getMessage());
		}
		// A null context without an exception gets its own code, 211.
		if (cxt == null) {
			throw new CAT3DExpRestExceptionParameter(HttpURLConnection.HTTP_INTERNAL_ERROR, CAT3DExpRestErrors.ERROR_CONTEXT_NULL, "Unknown exception");
		}

		return cxt;
	}
 
	/**
	 * Start Read/Write transaction
	 * 
	 * @param cxt
	 * @param isReadOnly
	 * @throws CAT3DExpRestException
	 */
	public void startContext(matrix.db.Context cxt, boolean isReadOnly) throws CAT3DExpRestException {
		CAT3DExpRestLogger.logInfo("Starting context");

		try {
			/* Only start a transaction if none is already active */
			if (!cxt.isTransactionActive()) {
				// The argument is the inverse of isReadOnly: true opens a write transaction.
				cxt.start(!isReadOnly);
			}
		} catch (Exception e) {
			CAT3DExpRestLogger.logError(e.getMessage());

			// The cause is only logged. The client receives a 500 with code 212 and none of the
			// original message.
			throw new CAT3DExpRestExceptionInternal(HttpURLConnection.HTTP_INTERNAL_ERROR, CAT3DExpRestErrors.ERROR_CONTEXT_START);
		}
	}

	/**
	 * Stop transaction
	 * 
	 * @param cxt
	 * @param isReadOnly
	 * @throws CAT3DExpRestException
	 */
	public void stopContext(matrix.db.Context cxt, boolean isReadOnly) throws CAT3DExpRestException {
		// No context was obtained, so there is no transaction to end.
		if (cxt == null) return;
		// Each step has its own error code: 214 for abort, 213 for commit, 215 for shutdown.
		try {
			if (isReadOnly) {
				/* No commit to be done */
				try {
					CAT3DExpRestLogger.logInfo("Aborting context");

					// A read transaction, or a failed write, has nothing to keep, so it is aborted
					// rather than committed.
					cxt.abort();
				} catch (Exception e) {
					CAT3DExpRestLogger.logError(e.getMessage());

					throw new CAT3DExpRestExceptionInternal(HttpURLConnection.HTTP_INTERNAL_ERROR, CAT3DExpRestErrors.ERROR_CONTEXT_ABORT);
				}
			} else {
				/* Commit changes */
				try {
					CAT3DExpRestLogger.logInfo("Committing context");

					cxt.commit();
				} catch (Exception e) {
					CAT3DExpRestLogger.logError(e.getMessage());

					throw new CAT3DExpRestExceptionInternal(HttpURLConnection.HTTP_INTERNAL_ERROR, CAT3DExpRestErrors.ERROR_CONTEXT_COMMIT);
				}
			}
		} finally {
			// Shutdown runs whether the commit or abort succeeded or not.
			try {
				cxt.shutdown();
			} catch (Exception e) {
				CAT3DExpRestLogger.logError(e.getMessage());

				throw new CAT3DExpRestExceptionInternal(HttpURLConnection.HTTP_INTERNAL_ERROR, CAT3DExpRestErrors.ERROR_CONTEXT_SHUTDOWN);
			}
		}
	}
}
