/*
 * Checks two core paths against the test server. The first is HttpUtils_2.connect, which POSTs
 * form parameters and returns the reply, or null for a missing page or a refused connection. The
 * second is CheckUpdateAsyncTask, which compares the app's versionCode with the one the server
 * reports. check sets that reported version through a system property and clears it in finally, so
 * it never carries over to other checks.
 */
package com.belrenix.redenvelope.job;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belrenix.redenvelope.AppTest;
import com.belrenix.redenvelope.constant.Constants;
import com.belrenix.redenvelope.upgrade.CheckUpdateAsyncTask;
import com.belrenix.redenvelope.upgrade.UpdateApkInfo;
import com.belrenix.redenvelope.util.HttpUtils_2;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

/** Rules of the core classes the jobs rest on: the POST helper and the upgrade check. */
public class CoreRulesTest extends AppTest {

	@Test
	public void postReachesServerAndFailsAsNull() throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		// methodName picks the server call, and parames carries its arguments as JSON.
		params.put("methodName", "login_bypassword_cs");
		params.put("parames", "{\"mobile_or_belrenix\":\"无此账号\",\"password\":\"x\"}");
		// The managers' URLs may end in a space (UserManager.getStartImage); the request still arrives
		// and Chinese text goes both ways.
		String reply = HttpUtils_2.connect(Constants.NEW_URL + "CaseMethad ", params);
		assertTrue(reply, reply.contains("账号或密码错误"));

		// An unknown path on the running server gives null rather than the error page's body.
		assertNull(HttpUtils_2.connect(server.url() + "/no/such/page", params));
		int port;
		// Port 0 binds any free port. Once the socket is closed nothing listens there, so the
		// connection is refused.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		assertNull(HttpUtils_2.connect("http://127.0.0.1:" + port + "/service.asmx/CaseMethad", params));
	}

	private static UpdateApkInfo check(String serverVersion) throws Exception {
		System.setProperty("redenvelope.server.versionCode", serverVersion);
		try {
			// A one-element array lets the callback lambda hand its result back to the waiting
			// thread.
			final UpdateApkInfo[] result = new UpdateApkInfo[1];
			new CheckUpdateAsyncTask(RuntimeEnvironment.getApplication(), info -> result[0] = info).execute(10);
			waitUntil(() -> result[0] != null);
			return result[0];
		} finally {
			System.clearProperty("redenvelope.server.versionCode");
		}
	}

	@Test
	public void upgradeOnlyForNewerVersionCode() throws Exception {
		// The app is versionCode 1 (AndroidManifest.xml).
		UpdateApkInfo newer = check("2");
		assertTrue(newer.isUpgrade());
		// The download link points at the test server.
		assertTrue(newer.getApkurl(), newer.getApkurl().startsWith(server.url()));
		// An equal version is not an upgrade.
		assertFalse(check("1").isUpgrade());
	}
}
