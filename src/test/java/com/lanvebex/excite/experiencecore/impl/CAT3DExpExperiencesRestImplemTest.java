/*
 * Tests creating, reading, updating, deleting and listing experiences through the implementation
 * class, each test creating the experiences it needs under the fixed platform user. create()
 * builds the request body by joining text and leaves out the description key when it is null.
 * assertRefused, also used by the actor and role tests, checks a refusal by its HTTP status and
 * internal code and reports the exception's details on failure.
 */
package com.lanvebex.excite.experiencecore.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.lanvebex.platform.restServices.RestService;

import jakarta.json.JsonObject;

import org.junit.jupiter.api.Test;

import matrix.db.Context;

/**
 * The experience write jobs, run behind the licence check as the service hands them on.
 */
class CAT3DExpExperiencesRestImplemTest {

	private final CAT3DExpExperiencesRestImplem m_implem = new CAT3DExpExperiencesRestImplem();
	private final Context m_ctx = new RestService().getAuthenticatedContext(null, false);

	/**
	 * Fails unless the job throws CAT3DExpRestException; the details become the failure message of
	 * both checks.
	 */
	static void assertRefused(int status, int code, org.junit.jupiter.api.function.Executable job) {
		CAT3DExpRestException e = assertThrows(CAT3DExpRestException.class, job);
		assertEquals(status, e.getHTTPErrorCode(), e.getDetails());
		assertEquals(code, e.getInternalErrorCode(), e.getDetails());
	}

	/**
	 * No escaping is done, so values must hold no quote or backslash; a null description omits the
	 * key, while an empty one sends it empty.
	 */
	JsonObject create(String type, String name, String description) throws CAT3DExpRestException {
		return m_implem.createExperience(m_ctx, "{\"experienceType\":\"" + type + "\",\"name\":\"" + name + "\""
				+ (description == null ? "" : ",\"description\":\"" + description + "\"") + "}");
	}

	/**
	 * The created experience is expected to equal what a later get answers, and commas in name or
	 * description must survive storage unchanged.
	 */
	@Test
	void createReturnsTheStoredExperience() throws Exception {
		JsonObject exp = create("Stu3DExperience", "Crash test", "front");
		assertEquals(32, exp.getString("experienceID").length());
		assertEquals("Crash test", exp.getString("name"));
		assertEquals("front", exp.getString("description"));
		assertEquals("Stu3DExperience", exp.getString("experienceType"));
		assertEquals(RestService.PLATFORM_USER, exp.getString("owner"));
		assertNotEquals("", exp.getString("creationDate"));
		assertEquals(exp, m_implem.getExperience(m_ctx, exp.getString("experienceID")));
		exp = create("Stu3DExperience", "Crash, side", "left, front");
		assertEquals("Crash, side", exp.getString("name"));
		assertEquals("left, front", exp.getString("description"));
	}

	/**
	 * Without a description of its own, an experience of this type takes the template's
	 * description, and its snapshot stream is a copy of the template's.
	 */
	@Test
	void createCopiesTheTemplateOfItsType() throws Exception {
		JsonObject exp = create("ENOExpDesignExperience", "Design copy", null);
		assertEquals("ENOExpDesignExperience", exp.getString("experienceType"));
		assertEquals("Empty design review scene", exp.getString("description"));
		assertEquals("{\"scene\":\"design review\",\"actors\":[]}",
				m_implem.getExperienceSnapshotStream(m_ctx, exp.getString("experienceID")).getString("Expjson"));
	}

	/**
	 * A missing name and an empty one both give 110, while a name of the wrong JSON type counts as
	 * malformed (113), like cut-off JSON; an empty body gives 112 and an unknown type 116.
	 */
	@Test
	void createRefusesBadInput() {
		assertRefused(400, 116, () -> create("Unknown3DExperience", "Crash test", null));
		assertRefused(400, 110, () -> m_implem.createExperience(m_ctx, "{\"experienceType\":\"Stu3DExperience\"}"));
		assertRefused(400, 110, () -> create("Stu3DExperience", "", null));
		assertRefused(400, 112, () -> m_implem.createExperience(m_ctx, ""));
		assertRefused(400, 113, () -> m_implem.createExperience(m_ctx, "{\"experienceType\":"));
		assertRefused(400, 113, () -> m_implem.createExperience(m_ctx, "{\"experienceType\":\"Stu3DExperience\",\"name\":7}"));
	}

	/**
	 * Each update sends one field, and the other field is expected to keep its last value.
	 */
	@Test
	void updateChangesOnlyTheGivenFields() throws Exception {
		String id = create("Stu3DExperience", "Before update", "kept").getString("experienceID");
		JsonObject exp = m_implem.updateExperience(m_ctx, id, "{\"name\":\"After update\"}");
		assertEquals("After update", exp.getString("name"));
		assertEquals("kept", exp.getString("description"));
		exp = m_implem.updateExperience(m_ctx, id, "{\"description\":\"changed\"}");
		assertEquals("After update", exp.getString("name"));
		assertEquals("changed", exp.getString("description"));
		assertRefused(500, 220, () -> m_implem.updateExperience(m_ctx, "00000000000000000000000000000000", "{\"name\":\"x\"}"));
	}

	/**
	 * A deleted experience answers 500 with code 220 on get and on a second delete, not 404 as
	 * missing actors do.
	 */
	@Test
	void deleteRemovesTheExperience() throws Exception {
		String id = create("Stu3DExperience", "To be deleted", null).getString("experienceID");
		m_implem.deleteExperience(m_ctx, id);
		assertRefused(500, 220, () -> m_implem.getExperience(m_ctx, id));
		assertRefused(500, 220, () -> m_implem.deleteExperience(m_ctx, id));
	}

	/**
	 * The probes are created in order 0 to 2, so start 1 with size 1 picks the second match,
	 * Paging probe 1. Start 3 is past the end and gives an empty page rather than an error, and
	 * the other type filter matches none of them.
	 */
	@Test
	void listCutsThePageFromTheMatches() throws Exception {
		for (int i = 0; i < 3; i++) create("Stu3DExperience", "Paging probe " + i, null);
		JsonObject page = m_implem.listExperience(m_ctx, "Paging probe", "", "", "Stu3DExperience", "1", "1");
		assertEquals(1, page.getJsonArray("results").size());
		assertEquals("Paging probe 1", page.getJsonArray("results").getJsonObject(0).getString("name"));
		assertEquals(0, m_implem.listExperience(m_ctx, "Paging probe", "", "", "Stu3DExperience", "3", "10").getJsonArray("results").size());
		assertEquals(0, m_implem.listExperience(m_ctx, "Paging probe", "", "", "ENOExpDesignExperience", "0", "10").getJsonArray("results").size());
	}

	/**
	 * Each call breaks one rule, and all answer 400 with code 140: a * wildcard, a name with
	 * hyphens, a two-letter third criterion, an empty type, a negative or non-numeric start, and a
	 * page size of 51.
	 */
	@Test
	void listChecksItsCriteria() {
		assertRefused(400, 140, () -> m_implem.listExperience(m_ctx, "Bar*", "", "", "Stu3DExperience", "0", "10"));
		assertRefused(400, 140, () -> m_implem.listExperience(m_ctx, "a-b-c", "", "", "Stu3DExperience", "0", "10"));
		assertRefused(400, 140, () -> m_implem.listExperience(m_ctx, "", "", "ab", "Stu3DExperience", "0", "10"));
		assertRefused(400, 140, () -> m_implem.listExperience(m_ctx, "Barrier", "", "", "", "0", "10"));
		assertRefused(400, 140, () -> m_implem.listExperience(m_ctx, "Barrier", "", "", "Stu3DExperience", "-1", "10"));
		assertRefused(400, 140, () -> m_implem.listExperience(m_ctx, "Barrier", "", "", "Stu3DExperience", "0", "51"));
		assertRefused(400, 140, () -> m_implem.listExperience(m_ctx, "Barrier", "", "", "Stu3DExperience", "zero", "10"));
	}
}
