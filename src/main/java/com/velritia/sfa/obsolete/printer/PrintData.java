/*
 * Plain holder for one cell of a printed page, with every field set from outside. formattedValues
 * starts as an empty list, so a cell that was never wrapped yields no lines rather than null.
 */
package com.velritia.sfa.obsolete.printer;

import java.util.ArrayList;
import java.util.List;

/**
 * One cell of the A4 page: its text, the row (origin plus line) and column (offset) where it
 * starts, its width, its alignment (0 = left, 1 = right) and the text wrapped to that width.
 */
public class PrintData {

	private String data;
	private int width;
	private int offset;
	private int align;
	private int line;
	private List<String> formattedValues = new ArrayList<String>();

	public PrintData() {
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public int getAlign() {
		return align;
	}

	public void setAlign(int align) {
		this.align = align;
	}

	/**
	 * The row on the page is the line counted from the origin of its part (header, body, footer).
	 */
	public void setLine(int line, int origin) {
		this.line = origin + line;
	}

	public int getLine() {
		return line;
	}

	public List<String> getFormattedValues() {
		return formattedValues;
	}

	public void setFormattedValues(ArrayList<String> formattedValues) {
		// The list is kept as given, not copied, so later changes to the caller's list show
		// through getFormattedValues.
		this.formattedValues = formattedValues;
	}
}
