/*
 * Uploads 100000 seeded random bytes to the stub API server and points the weltefen.download_url
 * property at the stored file. It then clicks the main screen's download button and checks two
 * things: the progress dialog reached 100, and the saved file matches the upload byte for byte.
 */
package com.weltefen.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.app.ProgressDialog;

import com.weltefen.R;
import com.weltefen.Screens;
import com.weltefen.utils.HttpUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() {
		Screens.setUp();
	}

	@Test
	public void downloadWritesTheFileTheSettingPointsAt() throws Exception {
		byte[] bytes = new byte[100000];
		// The fixed seed 7 gives the same payload on every run.
		new Random(7).nextBytes(bytes);
		// The upload reply's FIDS entry is a list; with one part sent, its first element is that
		// part's id.
		String fid = (String) ((List<?>) HttpUtil.upload(ApiServer.start() + "file/multi/upload", null, new byte[][] { bytes })
				.get("FIDS")).get(0);
		System.setProperty("weltefen.download_url", ApiServer.start() + "file/get/" + fid);
		// xUtils names the file after the address's last segment, in the target's folder (/sdcard)
		File file = new File("/sdcard", fid);
		try {
			MainActivity main = Screens.launch(MainActivity.class);
			Screens.click(main, R.id.download);
			// Passes once the latest dialog exists, has been dismissed, and the file is on disk.
			Screens.waitFor("the download", () -> {
				Dialog shown = ShadowDialog.getLatestDialog();
				return shown != null && !shown.isShowing() && file.isFile();
			});
			assertEquals(100, ((ProgressDialog) ShadowDialog.getLatestDialog()).getProgress());
			assertArrayEquals(bytes, Files.readAllBytes(file.toPath()));
		} finally {
			// Cleanup runs even when an assertion fails, so the property and the file do not carry
			// over into later tests.
			System.clearProperty("weltefen.download_url");
			file.delete();
			file.getParentFile().delete();
		}
	}
}
