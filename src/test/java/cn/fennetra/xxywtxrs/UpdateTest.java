/*
 * Tests of the update check that the volume list makes from the downloaded versioninfo.xml.
 * serveVersion rewrites the served newversion and limit values, and the dialog text shows whether
 * the installed version is only older or at the limit. On confirm the app downloads the served apk
 * to external storage, and when its signature matches the installed package's it starts a VIEW
 * intent to install it. A signature mismatch or a missing versioninfo.xml shows a toast instead,
 * and setUp marks external storage as mounted so the download has somewhere to go.
 */
package cn.fennetra.xxywtxrs;

import static cn.fennetra.xxywtxrs.AppHost.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The update check, from versioninfo.xml to the install intent. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	private static final String PACKAGE = "cn.fennetra.xxywtxrs";

	@Rule
	public final AppHost host = new AppHost();

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	private static void serveVersion(String version, String limit) throws Exception {
		File info = new File(served, "versioninfo.xml");
		// Plain text replacement relies on the sample holding >1.0</newversion and >0.9</limit; if
		// either differs, nothing is replaced. Example: serveVersion("2.0", "1.0") serves
		// newversion 2.0 with limit 1.0.
		Files.writeString(info.toPath(), Files.readString(info.toPath())
				.replace(">1.0</newversion", ">" + version + "</newversion")
				.replace(">0.9</limit", ">" + limit + "</limit"));
	}

	private static AlertDialog updateDialog() {
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String dialogText(AlertDialog dialog) {
		return ((TextView) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0)).getText().toString();
	}

	/** What the device's package manager says of the downloaded file and of the installed app. */
	private static File signApk(String signature) {
		File apk = new File(Environment.getExternalStorageDirectory(), "eduapp_xyxwtxRS.apk");
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		PackageInfo archive = new PackageInfo();
		archive.packageName = PACKAGE;
		archive.signatures = new Signature[] {new Signature(signature)};
		shadowOf(pm).setPackageArchiveInfo(apk.getPath(), archive);
		// Gives the installed package the signature cafe, so an archive signed cafe matches and
		// any other value does not.
		shadowOf(pm).getInternalMutablePackageInfo(PACKAGE).signatures = new Signature[] {new Signature("cafe")};
		return apk;
	}

	@Test
	public void newerVersionAsksThenInstallsTheApkSignedLikeTheApp() throws Exception {
		serveVersion("2.0", "0.9");
		File apk = signApk("cafe");
		startApp();

		AlertDialog dialog = updateDialog();
		assertEquals("新增课文听写", dialogText(dialog));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent install = nextActivity();

		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());
		// The saved apk must match the served one byte for byte.
		assertArrayEquals(Files.readAllBytes(new File(served, "xxywtxrs.apk").toPath()), Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void versionAtTheLimitShowsTheWarning() throws Exception {
		serveVersion("2.0", "1.0");
		startApp();

		assertEquals("当前版本过低，请更新", dialogText(updateDialog()));
	}

	@Test
	public void sameVersionAsksNothing() throws Exception {
		SimpleAdapterActivity activity = startApp();
		// Waits until the list has read the version info, then gives any dialog half a second and
		// a looper drain to appear before asserting that none did.
		idleUntil(() -> activity.info != null);
		Thread.sleep(500);
		shadowOf(android.os.Looper.getMainLooper()).idle();

		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void updateErrorsToastAsWritten() throws Exception {
		// With the file gone the fetch fails and the list shows its toast.
		new File(served, "versioninfo.xml").delete();
		startApp();
		idleUntil(() -> "获取服务器更新信息失败".equals(ShadowToast.getTextOfLatestToast()));

		// Restores the file from the samples before serveVersion edits the served copy in place.
		Files.copy(AppHost.SAMPLES.toPath().resolve("versioninfo.xml"), new File(served, "versioninfo.xml").toPath());
		serveVersion("2.0", "0.9");
		// beef differs from the installed cafe, so after the download the install is refused with
		// a toast.
		signApk("beef");
		startApp();
		updateDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleUntil(() -> "下载新版本失败".equals(ShadowToast.getTextOfLatestToast()));
	}
}
