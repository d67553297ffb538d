/*
 * Calls the REST endpoints as plain methods with no request and reads each Response entity as JSON
 * text. The tests rely on seeded data: an experience owned by reviewer with two actors, and an
 * object without a web-format stream. Reads are expected to succeed, while writes are refused by
 * the licence with 500 and code 230.
 */
package com.lanvebex.excite.experiencecore.restService;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.lanvebex.excite.experiencecore.impl.CAT3DExpRestException;
import com.lanvebex.excite.experiencecore.impl.CAT3DExpRestService;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonObject;
import jakarta.ws.rs.core.Response;

import java.io.StringReader;

import org.junit.jupiter.api.Test;

/**
 * The endpoints as the container calls them, signed in through the platform stand-in.
 */
class CAT3DExpExperienceRestServicesTest {

	/** The seeded experience, owned by another user. */
	static final String SEEDED = "6C1A0F3E00001E2C65F1A2B300000B01";

	private final CAT3DExpExperienceRestServices m_service = new CAT3DExpExperienceRestServices();

	/**
	 * The entity is cast to String, so every response, error or not, must carry its JSON as text.
	 */
	static JsonObject body(Response response) {
		return Json.createReader(new StringReader((String) response.getEntity())).readObject();
	}

	/**
	 * The status check uses the raw entity as its failure message, so a wrong status shows the
	 * error body.
	 */
	static void assertError(int status, int code, Response response) {
		assertEquals(status, response.getStatus(), (String) response.getEntity());
		assertEquals(code, body(response).getInt("code"));
	}

	/**
	 * The type criterion is always Stu3DExperience; a non-200 answer fails here with the body as
	 * the message.
	 */
	JsonArray list(String name, String description, String owner, String start, String size) {
		Response response = m_service.listExperiences(null, name, description, owner, "Stu3DExperience", start, size);
		assertEquals(200, response.getStatus(), (String) response.getEntity());
		return body(response).getJsonArray("results");
	}

	@Test
	void getAnswersTheExperience() {
		Response response = m_service.getExperience(null, SEEDED);
		assertEquals(200, response.getStatus());
		JsonObject exp = body(response);
		assertEquals(SEEDED, exp.getString("experienceID"));
		assertEquals("Barrier crash review", exp.getString("name"));
		assertEquals("Side impact at 50 km/h", exp.getString("description"));
		assertEquals("reviewer", exp.getString("owner"));
		assertNotEquals(200, m_service.getExperience(null, "00000000000000000000000000000000").getStatus());
	}

	@Test
	void snapshotAnswersTheStoredStream() {
		Response response = m_service.getExperienceSnapshotStream(null, SEEDED);
		assertEquals(200, response.getStatus(), (String) response.getEntity());
		assertEquals("{\"scene\":\"barrier\",\"actors\":[\"Camera\",\"Light\"]}", body(response).getString("Expjson"));
	}

	@Test
	void snapshotOfAnObjectWithoutStreamFails() {
		// This id is the bumper asset of the actor tests, an object expected to exist without a
		// web-format stream, so it answers 404 with code 150.
		assertError(404, 150, m_service.getExperienceSnapshotStream(null, "6C1A0F3E00001E2C65F1A2B300000C02"));
		assertError(500, 220, m_service.getExperienceSnapshotStream(null, "00000000000000000000000000000000"));
		assertThrows(CAT3DExpRestException.class, () -> CAT3DExpRestService.getInstance().GetTicketOfWebStream(
				m_service.getAuthenticatedContext(null, false), "00000000000000000000000000000000"));
	}

	/**
	 * Name and description match on part of the text (crash rev finds Barrier crash review), the
	 * owner must equal the stored one, and start 1 is past the single match.
	 */
	@Test
	void listFiltersByEachCriterion() {
		JsonArray found = list("crash rev", "", "", "0", "10");
		assertEquals(1, found.size());
		assertEquals(SEEDED, found.getJsonObject(0).getString("experienceID"));
		assertEquals(1, list("", "50 km", "", "0", "10").size());
		assertEquals(1, list("crash rev", "", "reviewer", "0", "10").size());
		assertEquals(0, list("crash rev", "", "designer", "0", "10").size());
		assertEquals(0, list("crash rev", "", "", "1", "10").size());
	}

	/**
	 * With name, description and owner all empty, the search is refused even though type and
	 * paging are valid.
	 */
	@Test
	void listWithNoFilterIsRefused() {
		Response response = m_service.listExperiences(null, "", "", "", "Stu3DExperience", "0", "10");
		assertError(400, 140, response);
		assertEquals("Error(s) found in search criteria", body(response).getString("title"));
	}

	/**
	 * The licence refusal comes before the id is looked up, since even the id ANY answers 230.
	 */
	@Test
	void writeEndpointsAreRefusedByTheLicence() {
		assertError(500, 230, m_service.deleteExperience(null, "ANY"));
		assertError(500, 230, m_service.createSR(null, SEEDED, "[]"));
	}

	@Test
	void actorWritesLockTheExperienceFirst() {
		assertError(404, 130, m_service.createSR(null, "00000000000000000000000000000000", "[]"));
		assertError(404, 130, m_service.deleteMultipleSR(null, "00000000000000000000000000000000", "[]"));
	}

	/**
	 * Listing and getting actors are reads, so they answer 200 where actor writes are refused.
	 */
	@Test
	void actorsOfTheSeededExperienceAreListedAndRead() {
		Response response = m_service.listSR(null, SEEDED, "", "", "", "0", "10");
		assertEquals(200, response.getStatus(), (String) response.getEntity());
		JsonArray actors = body(response).getJsonArray("results");
		assertEquals(2, actors.size());
		assertEquals("6C1A0F3E00001E2C65F1A2B300000E01", actors.getJsonObject(0).getString("ActorID"));
		assertEquals("Crash barrier", actors.getJsonObject(0).getString("AssetName"));
		response = m_service.getSR(null, SEEDED, "6C1A0F3E00001E2C65F1A2B300000E02");
		assertEquals(200, response.getStatus(), (String) response.getEntity());
		assertEquals("Door mesh refinement", body(response).getString("AssetName"));
	}
}
