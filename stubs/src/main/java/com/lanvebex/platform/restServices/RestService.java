// Stand-in for the platform's REST service base class and its sign-in; the real one ships with
// the platform. Every request is signed in as one fixed platform user.
package com.lanvebex.platform.restServices;

import jakarta.servlet.http.HttpServletRequest;

import matrix.db.Context;
import matrix.db.Session;

public class RestService
{
    /** The one platform user this stand-in signs in. */
    public static final String PLATFORM_USER = "designer";

    /**
     * Hands back a new context for the platform user, on the one shared kernel store. The session
     * carries the request's cookies and host, as the file server checkout needs them.
     */
    public Context getAuthenticatedContext(HttpServletRequest request, boolean isAdmin)
    {
        String cookie = request == null || request.getHeader("Cookie") == null ? "" : request.getHeader("Cookie");
        String host = request == null ? "localhost" : request.getServerName();
        return new Context(PLATFORM_USER, new Session(cookie, host));
    }
}
