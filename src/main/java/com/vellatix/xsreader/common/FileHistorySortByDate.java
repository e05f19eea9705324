/*
 * Comparator that sorts ReadHistory entries newest first.
 */
package com.vellatix.xsreader.common;

import com.vellatix.xsreader.bean.ReadHistory;

import java.util.Comparator;

/**
 * Newest read time first; the saved "yyyy-MM-dd HH:mm:ss" strings sort as the times do.
 */
public class FileHistorySortByDate implements Comparator<ReadHistory> {
	@Override
	public int compare(ReadHistory lhs, ReadHistory rhs) {
		// Swapping the arguments reverses the natural string order.
		return rhs.getReadtime().compareTo(lhs.getReadtime());
	}
}
