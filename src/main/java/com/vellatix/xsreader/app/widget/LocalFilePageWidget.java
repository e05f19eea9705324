/*
 * Shows a text file one page at a time. openbook maps the file and fixes the charset, the newline
 * bytes and the text start. pageDown fills m_lines forward from m_mbBufEnd, pageUp walks back one
 * page's worth of lines from m_mbBufBegin, and draw paints m_lines. The public begin, end and
 * length fields are byte offsets shared by all of these methods. A font or padding change only
 * moves the end back to the begin, so the next draw lays the page out again.
 */
package com.vellatix.xsreader.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.Locale;
import java.util.Vector;

/**
 * Page engine of the local file reader. The file is mapped into memory and laid out paragraph by
 * paragraph: a paragraph ends with the newline of the file's encoding (one byte in GBK and UTF-8,
 * where it never occurs inside a character, two in UTF-16 at even offsets), is decoded whole,
 * broken into lines with Paint.breakText, and its lines are mapped back to byte offsets by
 * encoding them again. So pages always begin and end on whole characters.
 */
public class LocalFilePageWidget {

	// 文件编码，openbook之前设置
	public String m_strCharsetName = "GBK";
	// 当前页的开始和结束位置（字节）
	public int m_mbBufBegin = 0;
	public int m_mbBufEnd = 0;
	// 文件长度（字节）
	public int m_mbBufLen = 0;

	private String m_strFilePath;
	private MappedByteBuffer m_mbBuf = null;
	private Charset m_charset = null;
	// The newline in the file's encoding; its length is the step of newline scans.
	private byte[] m_nl = { '\n' };
	// Where the text starts, after a byte-order mark if there is one.
	private int m_nStart = 0;
	// 当前页的文字行
	private Vector<String> m_lines = new Vector<String>();

	private Paint m_paint;
	private float m_fontSize = 40;
	private float m_fontpadding = 16;
	// 0 白天，1 夜间
	private int m_readstyle = 0;
	private int m_width, m_height;
	private int m_marginWidth = 15;
	private int m_marginHeight = 20;

	public LocalFilePageWidget(Context context, String filepath, String filename, int width, int height) {
		m_strFilePath = filepath;
		m_width = width;
		m_height = height;
		m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		m_paint.setTextSize(m_fontSize);
	}

	/**
	 * m_strCharsetName must be set before this call, because the charset, the newline bytes and
	 * the length of the byte-order mark are all derived from it here.
	 */
	public void openbook() throws IOException {
		try (RandomAccessFile raf = new RandomAccessFile(m_strFilePath, "r")) {
			m_mbBufLen = (int) raf.length();
			m_mbBuf = raf.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, m_mbBufLen);
		}
		m_charset = Charset.forName(m_strCharsetName);
		m_nl = "\n".getBytes(m_charset);
		// 跳过字节顺序标记
		if (decode(0, Math.min(4, m_mbBufLen)).startsWith("\uFEFF")) {
			// The mark's length in this charset, three bytes in UTF-8 and two in UTF-16, becomes
			// the text start; only the first four bytes were decoded to test for it.
			m_nStart = "\uFEFF".getBytes(m_charset).length;
		}
	}

	public void draw(Canvas canvas) {
		// An empty line list means nothing is laid out yet, either before the first page or after
		// relayout, so a page is laid out from m_mbBufEnd before painting.
		if (m_lines.isEmpty()) {
			pageDown();
		}
		canvas.drawColor(m_readstyle == 1 ? 0xff1e1e1e : 0xfff5efdc);
		m_paint.setColor(m_readstyle == 1 ? 0xff8a8a8a : 0xff1e1e1e);
		// Each line first moves down by the font size to reach its baseline, then by the padding
		// as the gap before the next line; lineCount divides by the same pitch.
		float y = m_marginHeight;
		for (String line : m_lines) {
			y += m_fontSize;
			canvas.drawText(line, m_marginWidth, y, m_paint);
			y += m_fontpadding;
		}
	}

	public void nextPage() throws IOException {
		// At the end of the file the current page is left unchanged.
		if (m_mbBufEnd >= m_mbBufLen) {
			return;
		}
		pageDown();
	}

	public void prePage() {
		if (m_mbBufBegin <= m_nStart) {
			return;
		}
		// pageUp only finds the new begin; the page is then laid out forward from it, so its lines
		// and its end match what nextPage would show from there.
		pageUp();
		m_mbBufEnd = m_mbBufBegin;
		pageDown();
	}

	public boolean IsReadOver() {
		return m_mbBufEnd >= m_mbBufLen;
	}

	public String getProgress() {
		// Progress is the share of bytes before the page start: a begin of 2500 in a 10000-byte
		// file gives 25.00%. Locale.US keeps the dot as the decimal sign.
		float value = m_mbBufLen > 0 ? m_mbBufBegin * 100.0f / m_mbBufLen : 0;
		return String.format(Locale.US, "%.2f%%", value);
	}

	/**
	 * Lays out the page from m_mbBufEnd on, beginning at the first whole character at or after it,
	 * and sets m_mbBufBegin and m_mbBufEnd to the page.
	 */
	private void pageDown() {
		// place is where the page should begin. Layout still starts at its paragraph's start, so
		// lines break exactly as they would when reading that paragraph from its beginning.
		int place = m_mbBufEnd;
		int max = lineCount();
		int start = paraStart(place);
		int last = m_mbBufLen;
		m_lines.clear();
		// If no line is added, both begin and end stay at the file length.
		m_mbBufBegin = m_mbBufLen;
		while (m_lines.size() < max && start < m_mbBufLen) {
			int end = paraEnd(start);
			Vector<Integer> offs = new Vector<Integer>();
			Vector<String> lines = breakPara(start, end, place, offs);
			for (int i = 0; i < lines.size() && m_lines.size() < max; i++) {
				if (m_lines.isEmpty()) {
					m_mbBufBegin = offs.get(i);
				}
				m_lines.add(lines.get(i));
				// offs holds one more entry than lines, so entry i + 1 is the end of line i. The
				// last line taken sets the page end, which becomes the next page's place.
				last = offs.get(i + 1);
			}
			start = end;
		}
		m_mbBufEnd = last;
	}

	/**
	 * Moves m_mbBufBegin back by a page's lines, taking the last lines of the paragraphs before it.
	 */
	private void pageUp() {
		int max = lineCount();
		int count = 0;
		int pos = m_mbBufBegin;
		while (count < max && pos > m_nStart) {
			// Stepping back over one newline keeps pos, which is itself a paragraph start, from
			// being found again, so each pass takes the whole paragraph that ends at pos.
			int start = paraStart(pos - m_nl.length);
			Vector<Integer> offs = new Vector<Integer>();
			// Passing place equal to start keeps every line, so an empty paragraph still yields
			// one empty line and counts toward the page.
			Vector<String> lines = breakPara(start, pos, start, offs);
			// Lines are counted from the paragraph's last line backward. Example: with room for 20
			// lines and paragraphs of 8 and 15 lines before begin, all 8 are taken, then the last
			// 12 of the 15, and begin becomes the start of that paragraph's 4th line.
			for (int i = lines.size() - 1; i >= 0 && count < max; i--, count++) {
				pos = offs.get(i);
			}
		}
		m_mbBufBegin = pos;
	}

	/**
	 * Breaks the paragraph [start, end) into lines of the page's width from the first whole
	 * character at or after place. offs gets each line's start offset, then end.
	 */
	private Vector<String> breakPara(int start, int end, int place, Vector<Integer> offs) {
		Vector<String> lines = new Vector<String>();
		String s = decode(start, end);
		int n = s.length();
		// Trailing CR and LF are dropped so they are neither measured nor drawn; offs still ends
		// at end, so the newline bytes count as part of the last line.
		while (n > 0 && (s.charAt(n - 1) == '\n' || s.charAt(n - 1) == '\r')) {
			n--;
		}
		s = s.substring(0, n);
		int i = 0;
		int off = start;
		// Whole code points are skipped until their bytes reach place, so a place that falls
		// inside a multibyte character moves forward to the next one and off stays on a character
		// boundary.
		while (off < place && i < n) {
			int c = Character.charCount(s.codePointAt(i));
			off += s.substring(i, i + c).getBytes(m_charset).length;
			i += c;
		}
		// 空行
		if (n == 0 && place <= start) {
			// When place lies past the start, nothing is added and offs holds only end.
			lines.add("");
			offs.add(start);
		}
		float width = m_width - 2 * m_marginWidth;
		while (i < n) {
			// breakText returns how many chars fit in the text width. Math.max(1, ...) still moves
			// forward when a single char is wider than the line.
			int k = i + Math.max(1, m_paint.breakText(s, i, n, true, width, null));
			// If the break would split a surrogate pair, the low half is pulled into this line.
			if (k < n && Character.isHighSurrogate(s.charAt(k - 1))) {
				k++;
			}
			lines.add(s.substring(i, k));
			offs.add(off);
			// Encoding the line again gives its byte length; for example, ten Chinese characters
			// add 20 bytes in GBK or 30 in UTF-8.
			off += lines.lastElement().getBytes(m_charset).length;
			i = k;
		}
		offs.add(end);
		return lines;
	}

	/**
	 * The start of the paragraph holding byte pos: just after the newline before it.
	 */
	private int paraStart(int pos) {
		int step = m_nl.length;
		// k starts at pos rounded down to a multiple of the newline width, so UTF-16 scans stay on
		// even offsets. For example, pos 7 with a two-byte newline starts at 6 and checks bytes 4
		// and 5.
		for (int k = pos - pos % step; k > m_nStart; k -= step) {
			if (isNewline(k - step)) {
				return k;
			}
		}
		return m_nStart;
	}

	/**
	 * The end of the paragraph starting at start: just after its newline, or the end of the file.
	 */
	private int paraEnd(int start) {
		int step = m_nl.length;
		// Only newline positions that fit wholly before the end are checked, so a file without a
		// final newline ends its last paragraph at the file length.
		for (int k = start; k + step <= m_mbBufLen; k += step) {
			if (isNewline(k)) {
				return k + step;
			}
		}
		return m_mbBufLen;
	}

	private boolean isNewline(int pos) {
		for (int i = 0; i < m_nl.length; i++) {
			if (m_mbBuf.get(pos + i) != m_nl[i]) {
				return false;
			}
		}
		return true;
	}

	private String decode(int start, int end) {
		byte[] b = new byte[end - start];
		for (int i = 0; i < b.length; i++) {
			b[i] = m_mbBuf.get(start + i);
		}
		return new String(b, m_charset);
	}

	private int lineCount() {
		// n lines need n × fontSize + (n − 1) × padding, so adding one padding to the usable
		// height and dividing by the pitch gives n. With the defaults and a height of 800: (800 −
		// 40 + 16) / 56 = 13. A tiny view still gets at least one line.
		int count = (int) ((m_height - 2 * m_marginHeight + m_fontpadding) / (m_fontSize + m_fontpadding));
		return Math.max(1, count);
	}

	/**
	 * After a change of font size or spacing the page is laid out again from its start.
	 */
	private void relayout() {
		// Clearing the lines makes the next draw call pageDown from the old begin, so the page
		// keeps its first character under the new metrics.
		m_mbBufEnd = m_mbBufBegin;
		m_lines.clear();
	}

	public float getM_fontSize() {
		return m_fontSize;
	}

	public void setM_fontSize(float fontSize) {
		m_fontSize = fontSize;
		m_paint.setTextSize(fontSize);
		relayout();
	}

	public float getM_fontpadding() {
		return m_fontpadding;
	}

	public void setM_fontpadding(float fontpadding) {
		m_fontpadding = fontpadding;
		relayout();
	}

	public int getReadstyle() {
		return m_readstyle;
	}

	public void setReadstyle(int readstyle) {
		// Only the colors depend on the style, so no relayout is needed.
		m_readstyle = readstyle;
	}
}
