package com.lanvebex.excite.experiencecore.restService;

import static org.junit.jupiter.api.Assertions.assertEquals;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.ws.rs.core.Response;

import java.io.StringReader;

import org.junit.jupiter.api.Test;

/**
 * The endpoints as the container calls them, signed in through the platform stand-in.
 */
class CAT3DExpExperienceRestServicesTest {

	private final CAT3DExpExperienceRestServices m_service = new CAT3DExpExperienceRestServices();

	static JsonObject body(Response response) {
		return Json.createReader(new StringReader((String) response.getEntity())).readObject();
	}

	static void assertError(int status, int code, Response response) {
		assertEquals(status, response.getStatus(), (String) response.getEntity());
		assertEquals(code, body(response).getInt("code"));
	}

	@Test
	void listWithNoFilterIsRefused() {
		Response response = m_service.listExperiences(null, "", "", "", "Stu3DExperience", "0", "10");
		assertError(400, 140, response);
		assertEquals("Error(s) found in search criteria", body(response).getString("title"));
	}

	@Test
	void writeEndpointsAreRefusedByTheLicence() {
		assertError(500, 230, m_service.deleteExperience(null, "ANY"));
	}
}
