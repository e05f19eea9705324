/*
 * Comparator for SDFileItem rows that sorts by FileName using String.compareTo, so the order is
 * case-sensitive and by UTF-16 code unit.
 */
package com.vellatix.xsreader.common;

import com.vellatix.xsreader.bean.SDFileItem;

import java.util.Comparator;

/**
 * Orders file rows by file name.
 */
public class SDFileSortByName implements Comparator<SDFileItem> {
	@Override
	public int compare(SDFileItem lhs, SDFileItem rhs) {
		return lhs.FileName.compareTo(rhs.FileName);
	}
}
