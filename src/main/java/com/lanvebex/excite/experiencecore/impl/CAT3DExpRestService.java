/*
 * Groups three session operations: opening and locking an experience object for update, checking
 * that the session holds the accepted license, and getting a web-format stream checkout ticket for
 * an object. Each method turns platform failures into CAT3DExpRestException subclasses that carry
 * an HTTP status and an internal code. createJSONError can then render these subclasses. The class
 * keeps no state besides its eagerly created single instance.
 */
package com.lanvebex.excite.experiencecore.impl;

import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.ICommonCheckoutTicketData;
import com.lanvebex.platform.model.itf.IStreamCheckoutInformations;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.services.IdentificationServicesProvider;
import com.lanvebex.platform.model.services.NavigationServicesProvider;
import com.lanvebex.platform.model.services.StreamCommonCheckoutProvider;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.util.LicenseUtil;
import matrix.util.MatrixException;

public class CAT3DExpRestService {

    // Singleton instance
    static private CAT3DExpRestService mp_instance = new CAT3DExpRestService();

    /**
     * @return mp_instance the unique instance
     */
    public static CAT3DExpRestService getInstance()
    {
        return mp_instance;
    }

    public void lockResource(Context context, String experienceId) throws CAT3DExpRestException
    {
        //open the experience and lock it
        BusinessObject exp;
        try {
            exp = BusinessObject.open(context, experienceId);
            exp.lockForUpdate(context);
        } catch (MatrixException e) {
            // A missing object is recognized only by the "does not exist" text in the platform
            // message, and it is reported as 404. Any other open or lock failure becomes 500 with
            // the platform message as its detail.
            if(e.getMessage().contains("does not exist"))
            {
                throw new CAT3DExpRestExceptionParameter(404, CAT3DExpRestErrors.ERROR_PARAM_INVALID_ACTOR_ID, "Cannot an experience with ID "+experienceId);
            }
            throw new CAT3DExpRestExceptionParameter(500, CAT3DExpRestErrors.ERROR_EXCLUSIVELOCK_RESOURCE, e.getMessage());
        }
    }

	public void checkLicense(Context context) throws CAT3DExpRestException {
		try {
			String[] acceptedLics = new String[]{"XCTEXPC_AP"};
			// Only the first entry of the returned array is checked. Any value other than the
			// string "true", or a MatrixException, ends in the same authorization error with HTTP
			// 500.
			String[] licenseValidation = LicenseUtil.validateProducts(context, acceptedLics);
			System.out.println(licenseValidation[0]);
			if(licenseValidation[0].equals("true"))
			{}
			else
			{
				throw new CAT3DExpRestExceptionParameter(500, CAT3DExpRestErrors.ERROR_GRANT_ACCESS, "User doesn't have the required rights to run this command.");
			}
		} catch (MatrixException e) {
			throw new CAT3DExpRestExceptionParameter(500, CAT3DExpRestErrors.ERROR_GRANT_ACCESS, "User doesn't have the required rights to run this command.");
		}
	}

	/**
	 * Any failure is logged, then thrown as an internal error.
	 */
	public ICommonCheckoutTicketData GetTicketOfWebStream(Context ctx, String vpmId) throws CAT3DExpRestException {
		ICommonCheckoutTicketData ticket = null;
		try {
			// Converts the physical ID to an Oxid and wraps that in a navigation object. A
			// checkout info is then built for it with a fresh random UUID as its identifier, so no
			// two calls share one.
			Oxid oObj = IdentificationServicesProvider.getOxidService().getOxidFromPid(ctx, vpmId);

			INavBusObject obj = NavigationServicesProvider.getNavBusProvider().createNavBusObject(ctx, oObj);

			String sId = UUID.randomUUID().toString();
			IStreamCheckoutInformations sci = StreamCommonCheckoutProvider.getStreamCheckoutInfosBuilder().buildWebFormatStreamCheckoutInfo(obj, sId);
			List<IStreamCheckoutInformations> lCheckoutInfos = Arrays.asList(sci);
			ticket = StreamCommonCheckoutProvider.getStreamCommonCheckout().getCheckoutTicket(ctx, lCheckoutInfos, false);

		}
		catch(Exception ex) {
			CAT3DExpRestLogger.logError(ex.getMessage());
			throw new CAT3DExpRestExceptionInternal();
		}
		return ticket;
	}
}
