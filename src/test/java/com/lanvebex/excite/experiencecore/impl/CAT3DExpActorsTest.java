/*
 * Tests the actor operations of the experience implementation on one experience made per test
 * instance, so each test starts from an experience with no actors. actor() builds one actor as
 * JSON text and create() wraps the actors into an array, handing back the results in the order
 * they were sent. listIDs() reads the listing back as actor ids, and selectOnExperience() reads
 * the stored relations with an MQL print. Refusals are checked through the shared assertRefused,
 * by HTTP status and internal code.
 */
package com.lanvebex.excite.experiencecore.impl;

import static com.lanvebex.excite.experiencecore.impl.CAT3DExpExperiencesRestImplemTest.assertRefused;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.lanvebex.platform.restServices.RestService;

import jakarta.json.JsonArray;
import jakarta.json.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import matrix.db.Context;
import matrix.db.MQLCommand;

/**
 * The actor jobs, run behind the licence check as the service hands them on, each on an
 * experience of its own.
 */
class CAT3DExpActorsTest {

	static final String SPEC = "6C1A0F3E00001E2C65F1A2B300000C01";
	static final String BUMPER = "6C1A0F3E00001E2C65F1A2B300000C02";
	static final String BARRIER = "6C1A0F3E00001E2C65F1A2B300000C03";
	static final String IDENTITY = "1,0,0,0,1,0,0,0,1,0,0,0";

	private final CAT3DExpExperiencesRestImplem m_implem = new CAT3DExpExperiencesRestImplem();
	private final Context m_ctx = new RestService().getAuthenticatedContext(null, false);
	private final String m_exp;

	/**
	 * JUnit builds a new instance for each test method, so every test gets its own fresh
	 * experience; if creation is refused, the test fails before it runs.
	 */
	CAT3DExpActorsTest() throws CAT3DExpRestException {
		m_exp = m_implem.createExperience(m_ctx, "{\"experienceType\":\"Stu3DExperience\",\"name\":\"Actor stage\"}").getString("experienceID");
	}

	/**
	 * Joins the values into JSON without escaping them, so a caller wanting a quote or backslash
	 * in a value must pass it already escaped, as the last check of the first test does.
	 */
	static String actor(String role, String actorType, String asset) {
		return "{\"role\":\"" + role + "\",\"actorType\":\"" + actorType + "\",\"assetID\":\"" + asset + "\"}";
	}

	List<JsonObject> create(String... actors) throws CAT3DExpRestException {
		List<JsonObject> created = new ArrayList<>();
		// The actors become one JSON array, so a single actor still goes as a one-element array
		// and no arguments send [].
		JsonArray results = m_implem.createMulipleSR(m_ctx, m_exp, "[" + String.join(",", actors) + "]").getJsonArray("results");
		for (int i = 0; i < results.size(); i++) {
			created.add(results.getJsonObject(i));
		}
		return created;
	}

	/**
	 * Empty strings stand for no filter; start and size are passed on as text, so bad paging is
	 * refused by the implementation, not by this helper.
	 */
	List<String> listIDs(String role, String actorType, String asset, String start, String size) throws CAT3DExpRestException {
		List<String> ids = new ArrayList<>();
		for (JsonObject actor : m_implem.listSR(m_ctx, m_exp, role, actorType, asset, start, size).getJsonArray("results").getValuesAs(JsonObject.class)) {
			ids.add(actor.getString("ActorID"));
		}
		return ids;
	}

	String selectOnExperience(String key) throws Exception {
		// The experience id and the select key are substituted into the command; for two actors
		// the dump comes back as the comma-joined values, such as 1,2.
		return MQLCommand.exec(m_ctx, "print bus ${id} select ${key} dump", Map.of("id", m_exp, "key", key));
	}

	/**
	 * A role given by name comes back as its key (V_DEtoContextAsset as 574), the asset's type and
	 * name are looked up from its id, and a new actor gets IDENTITY as its position.
	 */
	@Test
	void createAddsEachActorWithTheNextIndexes() throws Exception {
		List<JsonObject> actors = create(actor("V_DEtoContextAsset", "Camera", BUMPER), actor("575", "Refinement", SPEC));
		assertEquals("574", actors.get(0).getString("Role"));
		assertEquals("Camera", actors.get(0).getString("ActorType"));
		assertEquals(BUMPER, actors.get(0).getString("AssetID"));
		assertEquals("VPMReference", actors.get(0).getString("AssetType"));
		assertEquals("Front bumper", actors.get(0).getString("AssetName"));
		assertEquals(IDENTITY, actors.get(0).getString("Position"));
		assertEquals("575", actors.get(1).getString("Role"));
		assertEquals("ENOStrRefinementSpecification", actors.get(1).getString("AssetType"));
		assertEquals("Door mesh refinement", actors.get(1).getString("AssetName"));
		assertNotEquals(actors.get(0).getString("ActorID"), actors.get(1).getString("ActorID"));
		// IDRel and AppIndex both count from 1 in creation order, since the experience held no
		// actors before.
		assertEquals("1,2", selectOnExperience("paths[SemanticRelation].path.attribute[IDRel]"));
		assertEquals("1,2", selectOnExperience("paths[SemanticRelation].path.attribute[AppIndex]"));
		// The Java literal sends Cam \"top\\side\" as JSON text, which decodes to Cam "top\side";
		// the type is expected back decoded, without its escapes.
		assertEquals("Cam \"top\\side\"", create(actor("574", "Cam \\\"top\\\\side\\\"", BUMPER)).get(0).getString("ActorType"));
	}

	/**
	 * Names and keys missing from the role table both give 118, a lone object instead of an array
	 * gives 114, 51 actors in one call give 115, and an actor lacking type and asset gives 110.
	 */
	@Test
	void createRefusesBadActors() {
		assertRefused(400, 118, () -> create(actor("V_DEtoNowhere", "Camera", BUMPER)));
		assertRefused(400, 118, () -> create(actor("999", "Camera", BUMPER)));
		assertRefused(400, 119, () -> create(actor("574", "Camera", "00000000000000000000000000000000")));
		assertRefused(400, 114, () -> m_implem.createMulipleSR(m_ctx, m_exp, actor("574", "Camera", BUMPER)));
		assertRefused(400, 115, () -> create(java.util.Collections.nCopies(51, actor("574", "Camera", BUMPER)).toArray(new String[0])));
		assertRefused(400, 110, () -> m_implem.createMulipleSR(m_ctx, m_exp, "[{\"role\":\"574\"}]"));
	}

	/**
	 * An actor answers only under its own experience: the seeded experience id of the REST tests,
	 * a 31-character prefix of this experience's id and an unknown actor id all answer 404 with
	 * code 130.
	 */
	@Test
	void getAnswersOnlyActorsOfItsExperience() throws Exception {
		String id = create(actor("576", "Light", BARRIER)).get(0).getString("ActorID");
		JsonObject actor = m_implem.getSR(m_ctx, m_exp, id);
		assertEquals("576", actor.getString("Role"));
		assertEquals("Crash barrier", actor.getString("AssetName"));
		assertRefused(404, 130, () -> m_implem.getSR(m_ctx, "6C1A0F3E00001E2C65F1A2B300000B01", id));
		assertRefused(404, 130, () -> m_implem.getSR(m_ctx, m_exp.substring(0, 31), id));
		assertRefused(404, 130, () -> m_implem.getSR(m_ctx, m_exp, "FFFFFFFF"));
	}

	/**
	 * Paging applies to the filtered matches: the Camera actors are the first and third, and start
	 * 1 with size 1 keeps only the third. Role 575 and its name V_DEtoWIPAsset select the same two
	 * actors, and the actor type must match whole, since Cam is refused with 140 rather than
	 * matched. A page size of 101 is refused too.
	 */
	@Test
	void listFiltersAndPagesInIDRelOrder() throws Exception {
		assertEquals(List.of(), listIDs("", "", "", "0", "10"));
		List<String> ids = new ArrayList<>();
		for (JsonObject a : create(actor("574", "Camera", BUMPER), actor("575", "Light", SPEC), actor("575", "Camera", BARRIER))) {
			ids.add(a.getString("ActorID"));
		}
		assertEquals(ids, listIDs("", "", "", "0", "10"));
		assertEquals(ids.subList(1, 3), listIDs("V_DEtoWIPAsset", "", "", "0", "10"));
		assertEquals(ids.subList(1, 3), listIDs("575", "", "", "0", "10"));
		assertEquals(List.of(ids.get(0), ids.get(2)), listIDs("", "Camera", "", "0", "10"));
		assertEquals(List.of(ids.get(2)), listIDs("", "", BARRIER, "0", "10"));
		assertEquals(List.of(ids.get(2)), listIDs("", "Camera", "", "1", "1"));
		assertRefused(400, 140, () -> listIDs("", "", "", "0", "101"));
		assertRefused(400, 140, () -> listIDs("", "Cam", "", "0", "10"));
	}

	/**
	 * With eleven actors, IDRel 10 and 11 must sort after 9, which ordering on the text of the
	 * index would break by putting them before 2.
	 */
	@Test
	void listKeepsIDRelOrderPastNine() throws Exception {
		List<String> ids = new ArrayList<>();
		for (int i = 0; i < 11; i++) ids.add(create(actor("574", "Camera", BUMPER)).get(0).getString("ActorID"));
		assertEquals(ids, listIDs("", "", "", "0", "20"));
	}

	/**
	 * An update changes only the fields in its body: a new position keeps the asset, and a new
	 * asset brings its own name while keeping the position; a position of three numbers is refused
	 * with 117.
	 */
	@Test
	void updateChangesPositionAndAsset() throws Exception {
		String id = create(actor("574", "Camera", BUMPER)).get(0).getString("ActorID");
		JsonObject actor = m_implem.updateSR(m_ctx, m_exp, id, "{\"position\":\"2,0,0,0,2,0,0,0,2,5,6,7\"}");
		assertEquals("2,0,0,0,2,0,0,0,2,5,6,7", actor.getString("Position"));
		assertEquals(BUMPER, actor.getString("AssetID"));
		actor = m_implem.updateSR(m_ctx, m_exp, id, "{\"assetID\":\"" + SPEC + "\"}");
		assertEquals(SPEC, actor.getString("AssetID"));
		assertEquals("Door mesh refinement", actor.getString("AssetName"));
		assertEquals("2,0,0,0,2,0,0,0,2,5,6,7", actor.getString("Position"));
		assertRefused(400, 117, () -> m_implem.updateSR(m_ctx, m_exp, id, "{\"position\":\"1,0,0\"}"));
		assertRefused(400, 119, () -> m_implem.updateSR(m_ctx, m_exp, id, "{\"assetID\":\"00000000000000000000000000000000\"}"));
	}

	/**
	 * Deleting an actor a second time answers 404 with 130. The multiple delete needs a JSON array
	 * (114) and refuses 51 ids, fifty copies of "x" plus one, with 115 even though none of them
	 * exists.
	 */
	@Test
	void deleteRemovesOneOrSeveralActors() throws Exception {
		List<String> ids = new ArrayList<>();
		for (JsonObject a : create(actor("574", "Camera", BUMPER), actor("575", "Light", SPEC), actor("576", "Wall", BARRIER))) {
			ids.add(a.getString("ActorID"));
		}
		m_implem.deleteSR(m_ctx, m_exp, ids.get(0));
		assertEquals(ids.subList(1, 3), listIDs("", "", "", "0", "10"));
		m_implem.deleteMultipleSR(m_ctx, m_exp, "[\"" + ids.get(1) + "\",\"" + ids.get(2) + "\"]");
		assertEquals(List.of(), listIDs("", "", "", "0", "10"));
		assertRefused(404, 130, () -> m_implem.deleteSR(m_ctx, m_exp, ids.get(0)));
		assertRefused(400, 114, () -> m_implem.deleteMultipleSR(m_ctx, m_exp, "\"" + ids.get(1) + "\""));
		assertRefused(400, 115, () -> m_implem.deleteMultipleSR(m_ctx, m_exp, "[" + "\"x\",".repeat(50) + "\"x\"]"));
	}

	/**
	 * Deleting the experience is expected to take its actors along, so the actor id no longer
	 * answers.
	 */
	@Test
	void deletingTheExperienceTakesItsActors() throws Exception {
		String id = create(actor("574", "Camera", BUMPER)).get(0).getString("ActorID");
		m_implem.deleteExperience(m_ctx, m_exp);
		assertRefused(404, 130, () -> m_implem.getSR(m_ctx, "", id));
	}
}
