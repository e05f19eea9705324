package com.vellatix.xsreader.ui;

import static com.vellatix.xsreader.ui.BookBagActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.*;
import com.vellatix.xsreader.R;
import com.vellatix.xsreader.TestSupport;
import com.vellatix.xsreader.app.widget.HeadWidget;
import com.vellatix.xsreader.bean.ReadHistory;
import com.vellatix.xsreader.bean.SDFileItem;
import java.io.File;
import java.nio.file.*;
import java.util.*;
import java.util.stream.Stream;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class BookImportActivityTest {
    private final File dir = new File("/mnt/sdcard/xsreader-test-" + UUID.randomUUID());
    private final String up = "返回上一级";

    @Before
    public void setUp() throws Exception {
        TestSupport.resetAppConfig();
        for (String n : "x-dir/p.txt x-dir/q.TXT y-dir/r.txt empty/ .note.txt a.txt b.txt c.dat".split(" ")) {
            File f = new File(dir, n);
            f.getParentFile().mkdirs();
            if (!n.endsWith("/")) f.createNewFile(); else f.mkdir();
        }
    }

    @After
    public void tearDown() throws Exception {
        try (Stream<Path> s = Files.walk(dir.toPath())) {
            s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
    }

    private static ListView list(Activity a) {
        return a.findViewById(R.id.listview_filebrowse);
    }

    private static String path(Activity a) {
        return text(a.getWindow().getDecorView(), R.id.tv_path);
    }

    /** Each row as name, "(n)" and "[]" when its check box shows. */
    private static List<String> names(ListView lv) {
        List<String> r = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View v = row(lv, i);
            r.add(text(v, R.id.tv_filename) + text(v, R.id.tv_nextnum)
                    + (v.findViewById(R.id.cb_sel).getVisibility() == View.VISIBLE ? "[]" : ""));
        }
        return r;
    }

    private static void tap(ListView lv, int i) {
        lv.performItemClick(row(lv, i), i, i);
    }

    /** Taps row i, waits for the next listing. */
    private static void go(ListView lv, int i) throws Exception {
        Adapter old = lv.getAdapter();
        tap(lv, i);
        waitFor(() -> lv.getAdapter() != old);
    }

    private BookImportActivity open() throws Exception {
        BookImportActivity a = Robolectric.buildActivity(BookImportActivity.class).setup().get();
        waitFor(() -> list(a).getAdapter() != null);
        return a;
    }

    /** Into the test folder. */
    private BookImportActivity enter(BookImportActivity a) throws Exception {
        go(list(a), names(list(a)).indexOf(dir.getName() + "(7)"));
        return a;
    }

    @Test
    public void listsFoldersFirstWithCountsThenFiles() throws Exception {
        BookImportActivity a = open();
        assertEquals("/mnt/sdcard/", path(a));
        assertEquals(up, names(list(a)).get(0));
        enter(a);
        assertEquals(dir.getPath(), path(a));
        assertEquals(List.of(up, "x-dir(2)", "y-dir(1)", "a.txt[]", "b.txt[]", "c.dat"), names(list(a)));
    }

    @Test
    public void entersFolderAndGoesUp() throws Exception {
        BookImportActivity a = enter(open());
        go(list(a), 1);
        assertEquals(dir + "/x-dir", path(a));
        assertEquals(List.of(up, "p.txt[]", "q.TXT[]"), names(list(a)));
        go(list(a), 0);
        assertEquals(dir.getPath(), path(a));
        assertEquals("x-dir(2)", names(list(a)).get(1));
    }

    @Test
    public void importsTickedFilesIntoHistory() throws Exception {
        BookImportActivity a = enter(open());
        tap(list(a), 3);
        tap(list(a), 4);
        Button b = a.findViewById(R.id.bt_import);
        assertEquals("导入(2)", b.getText().toString());
        b.performClick();
        for (String n : new String[] {"a.txt", "b.txt"}) {
            ReadHistory h = new ReadHistory().GetItem(RuntimeEnvironment.getApplication(), dir + "/" + n);
            assertEquals(n + " 0%", h.filename + " " + h.progress);
        }
        started(a, BookBagActivity.class);
        assertNull(shadowOf(a).getNextStartedActivity()); // once, not twice
    }

    @Test
    public void autoScanFindsTextFilesAndStops() throws Exception {
        BookImportActivity a = open();
        ListView lv = list(a);
        Button b = a.findViewById(R.id.bt_autoscan);
        b.performClick();
        assertEquals("停止扫描", b.getText().toString());
        waitFor(() -> b.getText().toString().equals("扫描完成"));
        assertEquals("返回目录", names(lv).get(0));
        Set<String> mine = new TreeSet<>();
        for (int i = 1; i < lv.getAdapter().getCount(); i++) {
            String p = ((SDFileItem) lv.getAdapter().getItem(i)).FilePath;
            if (p.startsWith(dir + "/")) mine.add(p.substring(dir.getPath().length() + 1));
        }
        assertEquals(Set.of("a.txt", "b.txt", "x-dir/p.txt", "x-dir/q.TXT", "y-dir/r.txt"), mine);
        // stop after the end; start, stop while running; start again
        for (String s : new String[] {"自动扫描", "停止扫描", "自动扫描", "停止扫描"}) {
            b.performClick();
            assertEquals(s, b.getText().toString());
        }
        go(lv, 0); // the return row stops the scan and lists the folder again
        assertEquals("自动扫描", b.getText().toString());
        assertEquals("/mnt/sdcard/", path(a));
        assertTrue(names(lv).contains(dir.getName() + "(7)"));
    }

    @Test
    public void otherFileOpensReaderAndHeadBackGoesToBag() throws Exception {
        BookImportActivity a = enter(open());
        tap(list(a), 5);
        // the last started screen (the one on top) must be the reader
        Intent i = started(a, BookReadLocalFileActivity.class);
        assertEquals(dir + "/c.dat", i.getStringExtra("filepath"));
        assertEquals("c.dat", i.getStringExtra("filename"));
        a = open();
        ((HeadWidget) a.findViewById(R.id.headWidget)).back().performClick();
        started(a, BookBagActivity.class);
        assertNull(shadowOf(a).getNextStartedActivity()); // once, not twice
    }
}
