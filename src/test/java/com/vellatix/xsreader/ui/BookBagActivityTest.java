/*
 * Robolectric tests of BookBagActivity, the launcher screen. Each test stores an old and a current
 * read history entry as JSON under the readfile preference, and points the update URL at a local
 * port so the update check gets no valid answer. Helpers wait by repeatedly idling the main
 * looper, build rows straight from the adapter, and check the next started activity. friendly_time
 * is also tested directly, under a time zone chosen so every branch is reachable.
 */
package com.vellatix.xsreader.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.*;
import com.google.gson.Gson;
import com.vellatix.xsreader.R;
import com.vellatix.xsreader.TestSupport;
import com.vellatix.xsreader.app.*;
import com.vellatix.xsreader.bean.ReadHistory;
import com.vellatix.xsreader.common.StringUtils;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.BooleanSupplier;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BookBagActivityTest {
    /**
     * Saved at construction and restored in tearDown, because AppUrls fields are static and shared
     * between tests.
     */
    private final String url = AppUrls.url_updateapp;
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.resetAppConfig();
        AppUrls.url_updateapp = "http://127.0.0.1:9/";
        // key order (old first) is the reverse of time order
        TreeMap<String, ReadHistory> m = new TreeMap<>();
        // fmt(0) is the current time, so the second entry should read as just now.
        for (String[] e : new String[][] {{"/a/old.txt", "2020-01-02 03:04:05", "5%"},
                {"/b/new.txt", fmt(0), "40%"}}) {
            ReadHistory h = new ReadHistory();
            h.rtype = 2;
            h.filepath = e[0];
            h.filename = e[0].substring(3);
            h.readtime = e[1];
            h.progress = e[2];
            // Keys take the form "2" + path + "0", the same form ReadHistory.Get returns, as the
            // delete test asserts for the remaining entry.
            m.put("2" + e[0] + "0", h);
        }
        // The resetAppConfig call above makes sure this preference is written through an AppConfig
        // created for this test.
        AppConfig.getAppConfig(ctx).setPref("readfile", new Gson().toJson(m));
    }

    @After
    public void tearDown() {
        AppUrls.url_updateapp = url;
    }

    /**
     * Idles the main looper and tests the condition up to 500 times with a 20 ms sleep between
     * tries, about ten seconds in all, before failing.
     */
    static void waitFor(BooleanSupplier c) throws Exception {
        for (int i = 0; i < 500; i++, Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (c.getAsBoolean()) return;
        }
        fail("timed out");
    }

    private static String fmt(long ago) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis() - ago);
    }

    static View row(ListView lv, int i) {
        // Builds a fresh row view from the adapter, which works even before the ListView has laid
        // out any children.
        return lv.getAdapter().getView(i, null, lv);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Asserts that the next started activity is of class c and returns its intent for further
     * checks; reading it also removes it from the started list.
     */
    static Intent started(Activity a, Class<?> c) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    private ListView list(Activity a) throws Exception {
        ListView lv = a.findViewById(R.id.listview_readhistory);
        // Waits until the activity has set an adapter on the list.
        waitFor(() -> lv.getAdapter() != null);
        return lv;
    }

    private BookBagActivity bag() {
        return Robolectric.buildActivity(BookBagActivity.class).setup().get();
    }

    @Test
    public void launcherListsHistoryNewestFirst() throws Exception {
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        // The manifest's launcher must be BookBagActivity.
        assertEquals(BookBagActivity.class.getName(), launch.getComponent().getClassName());
        ListView lv = list(bag());
        // Rows must be newest first even though the stored map is oldest first. The old entry is
        // more than ten days back, so it must show only its date.
        assertEquals(2, lv.getAdapter().getCount());
        View r = row(lv, 0);
        assertEquals("new.txt", text(r, R.id.tv_filename));
        assertEquals("进度：40%", text(r, R.id.tv_progress));
        assertEquals("阅读时间：刚刚", text(r, R.id.tv_datetime));
        assertEquals("阅读时间：2020-01-02", text(row(lv, 1), R.id.tv_datetime));
    }

    @Test
    public void deleteRemovesRowAndStoredEntry() throws Exception {
        ListView lv = list(bag());
        // Deleting row 0 must remove both the row and its stored entry, leaving only the old file.
        row(lv, 0).findViewById(R.id.label_delete_btn).performClick();
        waitFor(() -> lv.getAdapter().getCount() == 1);
        assertEquals("old.txt", text(row(lv, 0), R.id.tv_filename));
        assertEquals(Set.of("2/a/old.txt0"), new ReadHistory().Get(ctx).keySet());
        // the second delete is tapped before the first one's row is gone
        new ReadHistory().saveLocal(ctx, "/b/new.txt", "new.txt", 0, 100, "0%", "");
        // With the new file added again, a fresh bag has two rows, and both row views are built
        // before either delete is tapped.
        ListView two = list(bag());
        View first = row(two, 0), second = row(two, 1);
        // Taps one delete, waits up to five seconds for the store to shrink to the target count,
        // then taps the other; the adapter must end up empty.
        for (int left = 1; left >= 0; left--) {
            (left == 1 ? first : second).findViewById(R.id.label_delete_btn).performClick();
            for (int i = 0; i < 500 && new ReadHistory().Get(ctx).size() > left; i++) Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, two.getAdapter().getCount());
    }

    @Test
    public void tapRowOpensReader() throws Exception {
        BookBagActivity a = bag();
        ListView lv = list(a);
        // Tapping row 0 must start the reader with the new file's path and name as extras.
        lv.performItemClick(row(lv, 0), 0, 0);
        Intent i = started(a, BookReadLocalFileActivity.class);
        assertEquals("/b/new.txt", i.getStringExtra("filepath"));
        assertEquals("new.txt", i.getStringExtra("filename"));
    }

    @Test
    public void openTxtShowsImport() {
        BookBagActivity a = bag();
        a.findViewById(R.id.bt_opentxt).performClick();
        started(a, BookImportActivity.class);
    }

    @Test
    public void backTwiceExitsAll() throws Exception {
        // exitTime is reset by reflection so that a back press from an earlier test cannot count
        // as the first press of this pair.
        Field f = AppExitTip.class.getDeclaredField("exitTime");
        f.setAccessible(true);
        f.set(null, 0L);
        // Two bags are open; the second back press on one must finish the other as well.
        BookBagActivity other = bag(), a = bag();
        KeyEvent k = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(a.onKeyDown(k.getKeyCode(), k));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        a.onKeyDown(k.getKeyCode(), k);
        assertTrue(a.isFinishing() && other.isFinishing());
    }

    @Test
    public void friendlyTimeBranches() {
        TimeZone tz = TimeZone.getDefault();
        // a zone where it is now 12:xx, so "3 hours ago" is still today
        long now = System.currentTimeMillis(), m = 60000, d = 1440 * m;
        // m and d are one minute and one day in milliseconds. The offset 12 minus the current UTC
        // hour makes the local hour 12; at 17:xx UTC, for example, it picks GMT-5. The offset
        // always stays between −11 and +12.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 12 - now / (60 * m) % 24)));
        try {
            String[] want = {"刚刚", "5分钟前", "3小时前", "昨天", "3天前"};
            // At a local 12:xx, 180 minutes back is 9:xx on the same day, so it shows hours; one
            // and three days back give yesterday and a day count.
            long[] ago = {0, 5 * m, 180 * m, d, 3 * d};
            for (int i = 0; i < ago.length; i++)
                assertEquals(want[i], StringUtils.friendly_time(fmt(ago[i])));
            assertEquals("2020-01-02", StringUtils.friendly_time("2020-01-02 03:04:05"));
        } finally {
            // The default zone is JVM-wide, so it is restored even when an assertion fails.
            TimeZone.setDefault(tz);
        }
    }
}
