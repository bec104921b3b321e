/*
 * Checks the bridge methods that reach platform services: clipboard, stored values, MediaStore and
 * Contacts inserts, first-run state, WebView cache and cookies, package and UI-mode facts,
 * printing, permissions and outside links. Each test calls SwingJavaScriptModule directly. It
 * reads the effect from Robolectric's shadows or from the last script evaluated on the page.
 * HostProvider is registered per test under the MediaStore or Contacts authority. It records every
 * row it receives in static fields that the test then inspects.
 */
package com.syrorex.webapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.Base64;
import android.webkit.CookieManager;

import androidx.browser.customtabs.CustomTabsIntent;

import com.syrorex.webapp.activity.WebActivity;
import com.syrorex.webapp.javascript.SwingJavaScriptModule;

import common.AppController;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Clipboard, stored values, gallery, contacts, first run, cache, device facts, print, permissions and outside links. */
public class BridgeTest extends AppTestBase {

    /** Does the host's part for a provider that Robolectric lacks: keeps each insert, writes files to disk. */
    public static class HostProvider extends ContentProvider {
        /**
         * Static, so the test can read what the provider instance received; onCreate empties it
         * each time the provider is set up.
         */
        static final List<ContentValues> rows = new ArrayList<>();
        static File file;
        /**
         * When set, insert reports failure by returning null. onCreate does not reset it, so a
         * test that sets it must clear it.
         */
        static boolean refuse;

        public boolean onCreate() { rows.clear(); return true; }
        public Uri insert(Uri uri, ContentValues values) {
            if (refuse) {
                return null;
            }
            rows.add(new ContentValues(values));
            // Answers with the given URI plus the row count, so the second insert gets /2
            // appended.
            return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
        }
        public int update(Uri uri, ContentValues values, String where, String[] args) {
            // Updates are recorded as rows too, so an update appears after its insert in rows.
            rows.add(new ContentValues(values));
            return 1;
        }
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Whatever the caller writes goes to a real file in the cache dir, which the test
            // reads back.
            file = new File(getContext().getCacheDir(), "saved.png");
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri uri) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
    }

    WebActivity activity;
    SwingJavaScriptModule module;

    @Before
    public void setUp() {
        activity = start();
        module = activity.module;
    }

    @Test
    public void clipboardGetsTheText() {
        module.copyToClipboard("coupon-42");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("coupon-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void variablesAreKeptAndTold() throws Exception {
        module.setVariable("city", "Seoul");
        // getVariable answers with a JSON object carrying value, while loadVariable answers with
        // the bare quoted string.
        module.getVariable("city");
        assertEquals("Seoul", pageArgument(lastScript(activity)).getString("value"));
        module.loadVariable("city");
        assertEquals("swingWebViewPlugin.callBackInterfaceByApp('loadVariable',\"Seoul\")", lastScript(activity));
        // An unknown key answers with an empty quoted string rather than failing.
        module.loadVariable("unknown");
        assertEquals("swingWebViewPlugin.callBackInterfaceByApp('loadVariable',\"\")", lastScript(activity));
    }

    @Test
    public void imageIsSavedToTheGallery() throws Exception {
        Robolectric.setupContentProvider(HostProvider.class, MediaStore.AUTHORITY);
        byte[] png = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", 0);
        // The decoded bytes are encoded again, so the module receives a well-formed Base64 string.
        module.saveBase64ImageToGallery(Base64.encodeToString(png, 0));
        // Row 0 is the insert carrying the MIME type; row 1 is the later update that sets
        // IS_PENDING to 0 once the bytes are written.
        assertEquals("image/png", HostProvider.rows.get(0).getAsString(MediaStore.MediaColumns.MIME_TYPE));
        assertEquals(0, (int) HostProvider.rows.get(1).getAsInteger(MediaStore.Images.Media.IS_PENDING));
        byte[] saved = Files.readAllBytes(HostProvider.file.toPath());
        // The written file must begin with the PNG signature bytes.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, java.util.Arrays.copyOf(saved, 4));
    }

    @Test
    public void contactIsSavedOrTheFailureTold() {
        // Runs before any Contacts provider is registered.
        module.saveContact("Min", "Kim", "010-1234");
        Robolectric.setupContentProvider(HostProvider.class, ContactsContract.AUTHORITY);
        // A refused insert adds no row, so the successful save below starts its rows at index 0.
        HostProvider.refuse = true;
        module.saveContact("Min", "Kim", "010-1234");
        // A failed save answers false plus a further argument, which is checked only by prefix.
        assertTrue(lastScript(activity).startsWith("swing2appPluginJs.callback('saveContact',false, "));

        HostProvider.refuse = false;
        module.saveContact("Min", "Kim", "010-1234");
        assertEquals("swing2appPluginJs.callback('saveContact',true, null)", lastScript(activity));
        // Rows 1 and 2 of the successful save hold the name and the phone number.
        ContentValues name = HostProvider.rows.get(1);
        ContentValues phone = HostProvider.rows.get(2);
        assertEquals("Min", name.getAsString(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
        assertEquals("Kim", name.getAsString(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
        assertEquals("010-1234", phone.getAsString(ContactsContract.CommonDataKinds.Phone.NUMBER));
        // The number is stored with the mobile phone type.
        assertEquals(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE,
                (int) phone.getAsInteger(ContactsContract.CommonDataKinds.Phone.TYPE));
    }

    @Test
    public void firstRunIsTrueOnlyOnce() {
        module.isFirstRun();
        assertEquals("swingWebViewPlugin.callBackInterfaceByApp('isFirstRun','{\"result\":true}')", lastScript(activity));
        // Running the application's onCreate again acts as a second launch, and the first-run flag
        // must then answer false.
        AppController.instance.onCreate();  // the app starts again
        module.isFirstRun();
        assertEquals("swingWebViewPlugin.callBackInterfaceByApp('isFirstRun','{\"result\":false}')", lastScript(activity));
    }

    @Test
    public void cacheFormsAndCookiesAreCleared() {
        CookieManager.getInstance().setCookie("http://localhost:8089/", "session=1");
        module.clearCache();
        // Idled so that any clearing posted to the main thread has run.
        idle();
        assertTrue(shadowOf(activity.webView).wasClearCacheCalled());
        assertTrue(shadowOf(activity.webView).wasClearFormDataCalled());
        // The cookie set above must be gone after clearCache.
        assertEquals(null, CookieManager.getInstance().getCookie("http://localhost:8089/"));
    }

    @Test
    public void deviceFactsAreTold() {
        module.getAppVersion();
        String script = lastScript(activity);
        assertTrue(script, script.contains("\"package_name\":\"com.syrorex.webapp\""));
        assertTrue(script, script.contains("\"app_version\":\"1.0\""));
        // Switches the resource configuration to night mode, which getDeviceUiStyle reports as
        // 'dark'.
        RuntimeEnvironment.setQualifiers("+night");
        module.getDeviceUiStyle();
        assertEquals("swingWebViewPlugin.callBackInterfaceByApp('getDeviceUiStyle','dark')", lastScript(activity));
    }

    @Test
    public void pageIsPrinted() {
        module.printPage();
        // the host has no print service: PrintManager takes the job and says so
        assertEquals("Feature android.software.print not available", ShadowLog.getLogsForTag("PrintManager").get(0).msg);
    }

    @Test
    public void permissionStateIsTold() {
        module.checkPermission(Manifest.permission.CAMERA);
        // Permission answers go through callbackStore rather than callBackInterfaceByApp.
        assertEquals("swingWebViewPlugin.callbackStore['checkPermission']('denied')", lastScript(activity));
        // Granting at application level turns the next answer to 'granted'.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        module.checkPermission(Manifest.permission.CAMERA);
        assertEquals("swingWebViewPlugin.callbackStore['checkPermission']('granted')", lastScript(activity));
    }

    @Test
    public void pagesOpenOutside() {
        module.openBrowser("https://shop.example/");
        Intent tab = shadowOf(activity).getNextStartedActivity();
        // openBrowser builds a Custom Tabs intent aimed at a fixed browser package, with a session
        // and a white toolbar colour.
        assertEquals("com.android.chrome", tab.getPackage());
        assertEquals("https://shop.example/", tab.getDataString());
        assertTrue(tab.hasExtra(CustomTabsIntent.EXTRA_SESSION));
        assertEquals(0xFFFFFFFF, tab.getIntExtra(CustomTabsIntent.EXTRA_TOOLBAR_COLOR, 0));

        // doExternalOpen hands the URL to whatever handles ACTION_VIEW.
        module.doExternalOpen("https://news.example/");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://news.example/", view.getDataString());

        module.doOpenPlayStore();
        // The store link is built from the app's own package name.
        assertEquals("market://details?id=com.syrorex.webapp", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
