/*
 * Static logging helpers that print each message to standard output. They also send it to an SLF4J
 * extended logger at the matching level, with the level name as the first placeholder of the
 * shared pattern.
 */
package com.lanvebex.excite.experiencecore.impl;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class CAT3DExpRestLogger {

	private static final XLogger LOGGER = XLoggerFactory.getXLogger(CAT3DExpRestLogger.class);

	private static final String baseLog = "CAT3DExpModelerExpJava - {} - {}";

	public static void logError(String s) {
		System.out.println(s);
		LOGGER.error(baseLog,"ERROR", s);
	}

	public static void logWarning(String s) {
		System.out.println(s);
		LOGGER.warn(baseLog,"WARNING", s);
	}

	public static void logInfo(String s) {
		System.out.println(s);
		LOGGER.info(baseLog,"INFO", s);
	}

	public static void logDebug(String s) {
		System.out.println(s);
		LOGGER.debug(baseLog,"DEBUG", s);
	}

	public static void logTrace(String s) {
		System.out.println(s);
		LOGGER.trace(baseLog,"TRACE", s);
	}

	/**
	 * Emits one message per level. Standard output always shows all five, while the logger output
	 * shows only the levels its configuration enables.
	 */
	public static void test()
	{
		logError("ERROR");
		logWarning("WARN");
		logInfo("INFO");
		logDebug("DEBUG");
		logTrace("TRACE");
	}
}
