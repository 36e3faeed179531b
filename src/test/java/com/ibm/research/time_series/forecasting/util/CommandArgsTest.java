/*
 * Checks getOption with a list of allowed values: with true the upper-case "MODEL" fails to match
 * and the option stays in place, while with false it matches, is returned in the list's spelling
 * and is consumed, so later lookups of that name give null.
 */
package com.ibm.research.time_series.forecasting.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class CommandArgsTest {

	@Test
	void optionFromAListIgnoresCaseWhenAskedAndIsConsumed() {
		CommandArgs args = new CommandArgs(new String[] { "-clear", "MODEL", "-list", "all" });
		assertNull(args.getOption("clear", new String[] { "model", "all" }, true));
		assertEquals("model", args.getOption("clear", new String[] { "model", "all" }, false));
		assertNull(args.getOption("clear"));
		assertEquals("all", args.getOption("list", new String[] { "model", "all" }, true));
		assertNull(args.getOption("list"));
	}
}
