/*
 * Starts the test server and the device, waits for the registration screen and makes the app
 * crash. It then checks three things: the server holds exactly one more crash report, carrying the
 * crash message, version name and package name; the device printed the ACRA toast; and the
 * launcher activity finished.
 */
package com.lorlemex.gdxug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import device.Device;
import server.GameServer;

/** ACRA: a crash in the app reaches the crash-report address AcraApplication names. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
	@Test
	public void crashReportReachesTheServer() throws Exception {
		GameServer server = GameServer.start();
		// The count taken before the crash lets the check pass even if earlier tests left reports
		// on the same server: the new report sits at index reports.
		int reports = server.crashReports().size();
		Device device = Device.start();
		assertTrue(device.screen(), device.waitFor("screen: RegisterScreen", 30));

		device.crash();

		List<String> received = server.crashReports();
		assertEquals(reports + 1, received.size());
		String report = received.get(reports);
		assertTrue(report, report.contains("crash made on the device") && report.contains("\"APP_VERSION_NAME\":\"1.9.0\"")
				&& report.contains("\"PACKAGE_NAME\":\"com.lorlemex.gdxug\""));
		List<String> printed = device.printed();
		assertTrue(printed.toString(), printed.contains("toast: " + device.activity.getString(R.string.acra_toast)));
		assertTrue(printed.toString(), printed.contains("closed: AndroidLauncher finished"));
	}
}
