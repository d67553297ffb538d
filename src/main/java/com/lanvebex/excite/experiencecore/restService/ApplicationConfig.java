package com.lanvebex.excite.experiencecore.restService;

import com.lanvebex.platform.restServices.ModelerBase;

import jakarta.ws.rs.ApplicationPath;

/**
 * 
 * Configure the Application endpoint as well as the different RESTful services available
 * 
 */
@ApplicationPath("/resources/v1/3dcommunication")
public class ApplicationConfig extends ModelerBase
{	

        /**
         * 
         * @return the services
         */
        @Override
        public Class<?>[] getServices()
        {


            // This array lists the service classes this application declares under
            // /resources/v1/3dcommunication; add any new service class here.
            return new Class<?>[] { CAT3DExpExperienceRestServices.class };
        }
   
}
