/*
 * Checks that role lookup accepts a key or a name, answers the key then the name, and refuses
 * unknown and empty input.
 */
package com.lanvebex.excite.experiencecore.impl;

import static com.lanvebex.excite.experiencecore.impl.CAT3DExpExperiencesRestImplemTest.assertRefused;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class CAT3DExpRestRolesTest {

	private final CAT3DExpRestRoles m_roles = CAT3DExpRestRoles.getInstance();

	@Test
	void roleIsFoundByKeyOrByName() throws Exception {
		assertEquals(List.of("575", "V_DEtoWIPAsset"), m_roles.getRoleKeyName("575").subList(0, 2));
		assertEquals(List.of("576", "V_DEtoCoW"), m_roles.getRoleKeyName("V_DEtoCoW"));
		assertRefused(400, 118, () -> m_roles.getRoleKeyName("577"));
		// Names are matched with case: V_DEtoCow differs from V_DEtoCoW only in the case of one
		// letter and is refused.
		assertRefused(400, 118, () -> m_roles.getRoleKeyName("V_DEtoCow"));
		assertRefused(400, 114, () -> m_roles.getRoleKeyName(""));
	}
}
