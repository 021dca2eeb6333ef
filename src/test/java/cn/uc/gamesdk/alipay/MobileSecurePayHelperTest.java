/*
 * Tests the check for the payment plug-in package. When the package is missing, the code shows a
 * prompt, downloads the plug-in from the server's plug-in path after confirmation and then offers
 * to install it. confirmDownload drives the shared part: debug SDK so the domain set reaches the
 * loopback server, removed external storage, then the prompt, progress dialog and final dialog in
 * the order shown. The tests check the file saved in the cache dir, both outcomes of the install
 * button, the error dialog on a 404, and that an installed package needs no dialog.
 */
package cn.uc.gamesdk.alipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;

import cn.uc.gamesdk.UcSdkTestBase;
import cn.uc.gamesdk.http.HttpUrls;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

public class MobileSecurePayHelperTest extends UcSdkTestBase {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	// Asks for the plug-in and confirms the download prompt; gives the dialog shown when the download ends.
	private AlertDialog confirmDownload(String answer) throws Exception {
		final String url = serve((path, body, hit) -> "/misc/alipay".equals(path) ? answer : null);
		// Debug mode is needed because in release mode setDomain is ignored, as HttpUrlsTest
		// shows.
		initSdk(true);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED); // with a card the hidden folder name stops the download
		HttpUrls.setDomain(url.substring("http://".length()));
		// With the package missing, ensureInstalled returns false and shows the prompt.
		assertFalse(new MobileSecurePayHelper(activity).ensureInstalled());
		AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(shadowOf(prompt).getMessage().length() > 0);
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final List<Dialog> shown = ShadowDialog.getShownDialogs();
		// The prompt is the first dialog shown, so the progress dialog comes second.
		assertTrue(shown.get(1) instanceof ProgressDialog);
		// A third dialog means the download has ended, and by then the progress dialog is
		// dismissed.
		waitFor(() -> shown.size() == 3);
		assertFalse(shown.get(1).isShowing());
		return (AlertDialog) shown.get(2);
	}

	@Test
	public void confirmDownloadsThePluginAndOffersToInstallIt() throws Exception {
		AlertDialog install = confirmDownload("plug-in apk");
		File apk = new File(activity.getCacheDir(), "aliuc.apk");
		assertEquals("plug-in apk", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
		assertEquals(android.R.drawable.ic_dialog_alert, shadowOf(install).getIconId());
		install.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The file holds plain text, so with no archive info the install button starts nothing and
		// shows the error dialog.
		assertNull("not a package: nothing to install", shadowOf(activity.getApplication()).getNextStartedActivity());
		assertEquals(android.R.drawable.ic_delete, shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getIconId());

		PackageInfo plugin = new PackageInfo();
		plugin.packageName = "com.alipay.android.app";
		// Registering archive info with the plug-in's package name for this path makes the same
		// button start the installer view intent on the file.
		shadowOf(activity.getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), plugin);
		install.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent i = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("file://" + apk.getAbsolutePath(), i.getDataString());
		assertEquals("application/vnd.android.package-archive", i.getType());
	}

	@Test
	public void failedDownloadShowsTheErrorDialog() throws Exception {
		// A null answer gives a 404, which leads to the error dialog and leaves no file behind.
		AlertDialog error = confirmDownload(null);
		assertEquals(android.R.drawable.ic_delete, shadowOf(error).getIconId());
		assertFalse(new File(activity.getCacheDir(), "aliuc.apk").exists());
	}

	@Test
	public void installedPluginNeedsNoPrompt() {
		PackageInfo alipay = new PackageInfo();
		alipay.packageName = "com.alipay.android.app";
		// With the package installed, ensureInstalled returns true without showing any dialog.
		shadowOf(activity.getPackageManager()).installPackage(alipay);
		assertTrue(new MobileSecurePayHelper(activity).ensureInstalled());
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
	}
}
