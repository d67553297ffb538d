/*
 * Checks that a code absent from the error table gets a fallback title naming that code.
 */
package com.lanvebex.excite.experiencecore.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class CAT3DExpRestErrorsTest {

	@Test
	void unknownCodeGetsTheFallbackTitle() {
		assertEquals("Unknow title error for code : 999", CAT3DExpRestErrors.getInstance().getTitleError(999));
	}
}
