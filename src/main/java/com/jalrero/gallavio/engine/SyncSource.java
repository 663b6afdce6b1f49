/*
 * Plain mutable holder for one sync source: a name given at construction and four int values, each
 * 0 until its setter is called. Accessors do no checks or locking.
 */
package com.jalrero.gallavio.engine;

public class SyncSource {
	private String sourceName;
	private int sourceState;
	private int cotentsCount;
	private int cotentsIndex;
	private int cotentsIndexState;
	
	/**
	 * The name may still be replaced later through setSourceName.
	 */
	public SyncSource(String sourceName){
		this.sourceName = sourceName;
	}
	
	public String getSourceName() {
		return sourceName;
	}
	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}
	public int getSourceState() {
		return sourceState;
	}
	public void setSourceState(int sourceState) {
		this.sourceState = sourceState;
	}
	public int getCotentsCount() {
		return cotentsCount;
	}
	public void setCotentsCount(int cotentsCount) {
		this.cotentsCount = cotentsCount;
	}
	public int getCotentsIndex() {
		return cotentsIndex;
	}
	public void setCotentsIndex(int cotentsIndex) {
		this.cotentsIndex = cotentsIndex;
	}
	public int getCotentsIndexState() {
		return cotentsIndexState;
	}
	public void setCotentsIndexState(int cotentsIndexState) {
		this.cotentsIndexState = cotentsIndexState;
	}
	
}
