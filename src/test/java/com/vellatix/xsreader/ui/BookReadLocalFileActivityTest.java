package com.vellatix.xsreader.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import com.vellatix.xsreader.R;
import com.vellatix.xsreader.TestSupport;
import com.vellatix.xsreader.app.AppConfig;
import com.vellatix.xsreader.app.widget.LocalFilePageWidget;
import com.vellatix.xsreader.bean.ReadHistory;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookReadLocalFileActivityTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final int w = ctx.getResources().getDisplayMetrics().widthPixels;
    private final int h = ctx.getResources().getDisplayMetrics().heightPixels;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetAppConfig();
    }

    private static String book(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i <= n; i++) {
            sb.append("第").append(i).append("章 春眠不觉晓，处处闻啼鸟。夜来风雨声，花落知多少。")
                    .append(i % 3 == 0 ? "\r\n\r\n" : "\n");
        }
        return sb.toString();
    }

    /** UTF-16 books get a byte-order mark. */
    private File write(String text, String cs) throws Exception {
        File f = tmp.newFile(cs + ".txt");
        Files.write(f.toPath(), ((cs.startsWith("UTF-16") ? "\uFEFF" : "") + text).getBytes(cs));
        return f;
    }

    private BookReadLocalFileActivity open(File f) throws Exception {
        Intent i = new Intent(ctx, BookReadLocalFileActivity.class)
                .putExtra("filepath", f.getPath()).putExtra("filename", f.getName());
        BookReadLocalFileActivity a = Robolectric.buildActivity(BookReadLocalFileActivity.class, i).setup().get();
        BookBagActivityTest.waitFor(() -> engine(a).m_mbBufLen > 0);
        return a;
    }

    private static LocalFilePageWidget engine(BookReadLocalFileActivity a) {
        return ReflectionHelpers.getField(a, "localFilePageWidget");
    }

    /** The text of the page the engine is on. */
    private static String page(File f, BookReadLocalFileActivity a) throws Exception {
        LocalFilePageWidget e = engine(a);
        byte[] b = Files.readAllBytes(f.toPath());
        return new String(b, e.m_mbBufBegin, e.m_mbBufEnd - e.m_mbBufBegin, Charset.forName(e.m_strCharsetName));
    }

    private void tap(BookReadLocalFileActivity a, float x, float y) {
        a.onSingleTapUp(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View child(BookReadLocalFileActivity a, int i) {
        return ((ViewGroup) a.findViewById(R.id.viewrl)).getChildAt(i);
    }

    /** What the page view shows, once its turn is over. */
    private Bitmap screen(BookReadLocalFileActivity a) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        child(a, 0).draw(new Canvas(b));
        return b;
    }

    private void assertShowsEnginePage(BookReadLocalFileActivity a) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        engine(a).draw(new Canvas(b));
        assertTrue(b.sameAs(screen(a)));
    }

    @Test
    public void opensEachEncodingAndPagesOnWholeCharacters() throws Exception {
        String text = book(12);
        for (String cs : new String[] {"GBK", "UTF-8", "UTF-16LE", "UTF-16BE"}) {
            File f = write(text, cs);
            BookReadLocalFileActivity a = open(f);
            LocalFilePageWidget e = engine(a);
            assertTrue(cs, page(f, a).startsWith("第1章 春眠"));
            int start = e.m_mbBufBegin;
            List<Integer> begins = new ArrayList<>();
            StringBuilder read = new StringBuilder();
            while (true) {
                begins.add(e.m_mbBufBegin);
                read.append(page(f, a));
                if (e.IsReadOver()) break;
                int end = e.m_mbBufEnd;
                tap(a, w * 7 / 8, h / 8);
                assertEquals(end, e.m_mbBufBegin);
                assertShowsEnginePage(a);
            }
            assertEquals(cs, text, read.toString());
            assertTrue(begins.size() > 3);
            for (int i = begins.size() - 2; i >= 0; i--) {
                tap(a, w / 8, h * 7 / 8);
                assertEquals(cs, (int) begins.get(i), e.m_mbBufBegin);
                assertShowsEnginePage(a);
            }
            tap(a, w / 8, h / 8);
            assertEquals(start, e.m_mbBufBegin);
        }
    }

    @Test
    public void placeIsSavedAndTheBookReopensThere() throws Exception {
        File f = write(book(12), "GBK");
        BookReadLocalFileActivity a = open(f);
        tap(a, w * 7 / 8, h / 8);
        MotionEvent from = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, w * 7 / 8, h / 2, 0);
        a.onFling(from, MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, w / 8, h / 2, 0), -2000, 0);
        shadowOf(Looper.getMainLooper()).idle();
        LocalFilePageWidget e = engine(a);
        ReadHistory r = new ReadHistory().GetItem(ctx, f.getPath());
        assertEquals(e.m_mbBufBegin, r.bufBegin);
        assertTrue(r.bufBegin > 0);
        assertEquals(e.getProgress(), r.progress);
        assertTrue(r.progress.matches("[1-9]\\d?\\.\\d\\d%"));
        String shown = page(f, a);
        a.finish();
        BookReadLocalFileActivity b = open(f);
        assertEquals(r.bufBegin, engine(b).m_mbBufBegin);
        assertEquals(shown, page(f, b));
    }

    @Test
    public void endOfBookDialogReturnsToBookBag() throws Exception {
        BookReadLocalFileActivity a = open(write("短篇。\n", "UTF-8"));
        assertTrue(engine(a).IsReadOver());
        tap(a, w * 7 / 8, h / 8);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.read_bookovetext), shadowOf(d).getMessage().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        BookBagActivityTest.started(a, BookBagActivity.class);
        assertTrue(a.isFinishing());
    }

    @Test
    public void menuOpensByCentreTapAndMenuKey() throws Exception {
        BookReadLocalFileActivity a = open(write(book(3), "GBK"));
        View menu = child(a, 1);
        assertEquals(View.GONE, menu.getVisibility());
        tap(a, w / 2, h / 2);
        assertEquals(View.VISIBLE, menu.getVisibility());
        tap(a, w / 2, h / 2);
        assertEquals(View.GONE, menu.getVisibility());
        a.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertEquals(View.VISIBLE, menu.getVisibility());
    }

    @Test
    public void fontSizeHasBoundsIsSavedAndAppliedOnNextOpen() throws Exception {
        File f = write(book(12), "GBK");
        BookReadLocalFileActivity a = open(f);
        int end = engine(a).m_mbBufEnd;
        for (int i = 0; i < 80; i++) a.findViewById(R.id.imgbt_read_set_fontA).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(160f, engine(a).getM_fontSize(), 0);
        assertTrue(engine(a).m_mbBufEnd < end);
        assertShowsEnginePage(a);
        for (int i = 0; i < 80; i++) a.findViewById(R.id.imgbt_read_set_fontB).performClick();
        a.findViewById(R.id.imgbt_read_set_fontA).performClick();
        a.findViewById(R.id.imgbt_read_set_paddingA).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("12.0", AppConfig.getAppConfig(ctx).getPref("rdfontsize", ""));
        assertEquals(a.getString(R.string.read_setting_t05) + "12.0",
                ((TextView) a.findViewById(R.id.tv_read_set_fontsize)).getText().toString());
        float padding = engine(a).getM_fontpadding();
        a.finish();
        BookReadLocalFileActivity b = open(f);
        assertEquals(12f, engine(b).getM_fontSize(), 0);
        assertEquals(padding, engine(b).getM_fontpadding(), 0);
    }

    @Test
    public void dayNightAndBrightness() throws Exception {
        Settings.System.putInt(ctx.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
        BookReadLocalFileActivity a = open(write(book(3), "GBK"));
        a.findViewById(R.id.imgbt_read_set_styleB).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", AppConfig.getAppConfig(ctx).getPref("rdreadstyle", ""));
        assertTrue((screen(a).getPixel(1, 1) & 0xff) < 0x60);
        a.findViewById(R.id.imgbt_read_set_styleA).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue((screen(a).getPixel(1, 1) & 0xff) > 0xa0);
        a.findViewById(R.id.imgbt_read_set_lightA).performClick();
        assertEquals(110 / 255f, a.getWindow().getAttributes().screenBrightness, 0.001);
        a.findViewById(R.id.imgbt_read_set_lightB).performClick();
        a.findViewById(R.id.imgbt_read_set_lightB).performClick();
        assertEquals(90 / 255f, a.getWindow().getAttributes().screenBrightness, 0.001);
        assertEquals("90", AppConfig.getAppConfig(ctx).getPref("rdbrightness", ""));
    }

    @Test
    public void seekShowsTheChosenPlace() throws Exception {
        for (String cs : new String[] {"GBK", "UTF-16LE"}) {
            File f = write(book(12), cs);
            BookReadLocalFileActivity a = open(f);
            tap(a, w / 2, h / 2);
            SeekBar sk = a.findViewById(R.id.sk_reading);
            int place = engine(a).m_mbBufLen / 2 | 1;
            sk.setProgress(place);
            shadowOf(sk).getOnSeekBarChangeListener().onStopTrackingTouch(sk);
            shadowOf(Looper.getMainLooper()).idle();
            int begin = engine(a).m_mbBufBegin;
            assertTrue(cs, begin >= place && begin <= place + 3);
            assertFalse(page(f, a).contains("\uFFFD"));
            assertShowsEnginePage(a);
        }
    }

    @Test
    public void backAndQuit() throws Exception {
        File f = write(book(3), "GBK");
        BookReadLocalFileActivity a = open(f);
        a.findViewById(R.id.bt_back).performClick();
        BookBagActivityTest.started(a, BookBagActivity.class);
        assertTrue(a.isFinishing());
        BookReadLocalFileActivity b = open(f);
        b.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNotNull(shadowOf(b).getNextStartedActivity());
        assertTrue(b.isFinishing());
        BookReadLocalFileActivity c = open(f);
        c.findViewById(R.id.bt_quit).performClick();
        assertTrue(c.isFinishing());
        assertNull(shadowOf(c).getNextStartedActivity());
    }
}
