/*
 * Reads every int resource id that aapt wrote to R.txt and checks, through reflection on the
 * matching nested R class, that the committed R.java holds the same value.
 */
package com.belvaren.candyapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belvaren.candyapps.lib.R;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import org.junit.Test;

/**
 * The ids aapt gives the resources (target/aapt/R.txt) are the committed R.java's.
 */
public class ResourceIdsTest {

	@Test
	public void aaptIdsAreTheCommittedOnes() throws Exception {
		int checked = 0;
		BufferedReader in = new BufferedReader(new FileReader(System.getProperty("aapt.rtxt")));
		try {
			String line;
			while ((line = in.readLine()) != null) {
				// int type name 0x7f...; styleable arrays are not pinned.
				String[] parts = line.split(" ");
				// The first test skips int[] array lines; the second skips int styleable entries,
				// which are attribute indexes rather than resource ids.
				if (!parts[0].equals("int") || parts[1].equals("styleable")) {
					continue;
				}
				Class<?> type = Class.forName(R.class.getName() + "$" + parts[1]);
				int committed = type.getField(parts[2]).getInt(null);
				// Long.decode accepts the 0x-prefixed hex form that R.txt uses.
				assertEquals(parts[1] + "/" + parts[2], committed, (int) Long.decode(parts[3]).longValue());
				checked++;
			}
		} finally {
			in.close();
		}
		// Guards against a missing or nearly empty R.txt letting the test pass trivially.
		assertTrue(checked > 300);
	}
}
