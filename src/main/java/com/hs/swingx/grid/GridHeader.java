/*
 * Holds one header cell: its anchor level and position, how many levels and positions it spans,
 * and its label value.
 */
package com.hs.swingx.grid;

public class GridHeader implements Header {
	protected int level;
	protected int position;
	protected int levelSpan;
	protected int positionSpan;
	protected Object value;

	/**
	 * Copies every field and shares the value reference. DefaultGridModel makes one copy per
	 * spanned cell, so setters on one copy leave the others unchanged.
	 */
	public GridHeader(Header copy) {
		this(copy.getValue(), copy.getLevel(), copy.getPosition(), copy.getLevelSpan(), copy.getPositionSpan());
	}
	
	/**
	 * Builds a single-cell header; both spans default to 1.
	 */
	public GridHeader(Object value, int lvl, int pos) {
		this(value, lvl, pos, 1, 1);
	}
		
	public GridHeader(Object value, int lvl, int pos, int lvlSpan, int posSpan) {
		this.level = lvl;
		this.position = pos;
		this.levelSpan = lvlSpan;
		this.positionSpan = posSpan;
		this.value = value;
	}
	
	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getLevelSpan() {
		return levelSpan;
	}

	public void setLevelSpan(int levelSpan) {
		this.levelSpan = levelSpan;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getPositionSpan() {
		return positionSpan;
	}

	public void setPositionSpan(int positionSpan) {
		this.positionSpan = positionSpan;
	}

	public Object getValue() {
		return value;
	}
}
