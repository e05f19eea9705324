/*
 * Robolectric tests that run WebServiceStub on a free port, point AppUrls at it, and check the
 * update dialog and the feedback post end to end. AppUrls fields are static, so each test instance
 * saves them when constructed and tearDown restores them. setUp replaces the AsyncTask executor
 * with direct execution, so the update check's result is already queued on the main looper when
 * activity setup returns.
 */
package com.vellatix.xsreader.common;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.vellatix.xsreader.TestSupport;
import com.vellatix.xsreader.app.AppUrls;
import com.vellatix.xsreader.bean.FeedBack;
import com.vellatix.xsreader.ui.BookBagActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import webservice.WebServiceStub;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The update check and the feedback post against the stub service on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {
	/**
	 * Download URL the stub advertises; the dialog's positive button must open exactly this.
	 */
	private static final String APK = "http://127.0.0.1/xsreader-1.1.apk";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Captured when JUnit creates the test instance, before the test changes any of them.
	 */
	private final String[] saved = { AppUrls.url_root, AppUrls.url_updateapp, AppUrls.url_feedback, AppUrls.md5key };
	private HttpServer server;
	private File received;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetAppConfig();
		received = new File(tmp.getRoot(), "feedback.jsonl");
		// the update check then runs inside setup(): no thread to wait for
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void tearDown() {
		// server is null after stopServer, so only a running stub is stopped here.
		if (server != null)
			server.stop(0);
		AppUrls.url_root = saved[0];
		AppUrls.url_updateapp = saved[1];
		AppUrls.url_feedback = saved[2];
		AppUrls.md5key = saved[3];
	}

	/** Starts the stub with the newest release code and points AppUrls at it. */
	private void serve(int newestCode) throws Exception {
		// Port 0 lets the system choose a free port, which is read back from getAddress. The stub
		// is given the md5key that AppUrls currently holds.
		server = WebServiceStub.start(0, newestCode, "1.1", APK, "修正翻页", received, AppUrls.md5key);
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		AppUrls.url_updateapp = base + "/infbook/system/chkupd.htm";
		AppUrls.url_root = base + "/AppInfBookRead/";
		AppUrls.url_feedback = AppUrls.url_root + "appinf.php?m=bk_feedback&a=add_inf";
	}

	private void stopServer() {
		server.stop(0);
		server = null;
	}

	/**
	 * Activity setup starts the update check, and idling the main looper runs its onPostExecute.
	 * The latest alert dialog is null when none was shown in this test.
	 */
	private AlertDialog openBookBag() {
		Robolectric.buildActivity(BookBagActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void newerVersionOffersDownload() throws Exception {
		// The tests assert that served code 2 beats the installed version and that code 1 does
		// not.
		serve(2);
		AlertDialog dialog = openBookBag();
		String message = shadowOf(dialog).getMessage().toString();
		assertTrue(message, message.contains("1.1") && message.contains("修正翻页"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(APK, view.getDataString());

		// A second bag shows a new dialog. Cancelling it must close the dialog without starting
		// any activity.
		dialog = openBookBag();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void sameVersionShowsNothing() throws Exception {
		serve(1);
		assertNull(openBookBag());
	}

	@Test
	public void serverDownShowsNothing() throws Exception {
		serve(2);
		// The URL still names the stopped port, so the post fails, no Result comes back, and no
		// dialog may appear.
		stopServer();
		assertNull(openBookBag());
	}

	@Test
	public void feedbackAcceptedRefusedOrUnreachable() throws Exception {
		serve(2);
		FeedBack feedback = new FeedBack();
		feedback.setNotes("翻页太慢");
		feedback.setContact("qq 10001");
		// An accepted post must append exactly one line to the received file, containing both the
		// notes and the contact text.
		assertTrue(feedback.post(feedback, 1));
		List<String> lines = Files.readAllLines(received.toPath(), StandardCharsets.UTF_8);
		assertEquals(1, lines.size());
		assertTrue(lines.get(0), lines.get(0).contains("翻页太慢") && lines.get(0).contains("qq 10001"));

		// With a changed key, and then with no server at all, post must return false, and the file
		// must still hold only the first line.
		AppUrls.md5key = "WRONG_KEY";
		assertFalse(feedback.post(feedback, 1));
		stopServer();
		assertFalse(feedback.post(feedback, 1));
		assertEquals(1, Files.readAllLines(received.toPath(), StandardCharsets.UTF_8).size());
	}
}
