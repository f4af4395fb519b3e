package com.zenrador.regulator;

import org.junit.Test;

/** The README's start: launches the manifest's launcher intent and prints what the screen shows. */
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		System.out.println(screenText(start(launcherIntent()).getWindow().getDecorView()));
	}
}
