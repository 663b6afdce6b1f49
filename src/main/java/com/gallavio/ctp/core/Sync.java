/*
 * Holds a SYNC command's company number and source URI. getName always returns the fixed command
 * name. deepequals compares both fields, treating two nulls as equal.
 */
package com.gallavio.ctp.core;

public class Sync {
	public final static String CMD_NAME = "SYNC";
	public final static String PARAM_COMPANY_NUMBER = "CNUMBER";
	public final static String PARAM_SOURCE_URI = "SOURCEURI";
	
	private String cnumber = null;
	private String sourceURI = null;
	
	/**
	 * Constructor
	 */
	public Sync() {
		super();
	}
	
	public Sync(String cnumber, String sourceURI) {
		this.cnumber = cnumber;
		this.sourceURI = sourceURI;
	}

	public String getCnumber() {
		return cnumber;
	}

	public void setCnumber(String cnumber) {
		this.cnumber = cnumber;
	}

	public String getSourceURI() {
		return sourceURI;
	}

	public void setSourceURI(String sourceURI) {
		this.sourceURI = sourceURI;
	}

	/**
	 * Needs the exact same class, and then both fields must match. For example, ("A", null)
	 * matches ("A", null) but not ("A", "x").
	 */
	public boolean deepequals(Object obj) {
		if (obj == null || !obj.getClass().equals(this.getClass())) return false;
		if (this == obj) return true;
		
		Sync cmd = (Sync)obj;
		if (this.getCnumber() == null) {
			if (cmd.getCnumber() != null) return false;
		} else {
			if (cmd.getCnumber() == null) return false;
			if (!this.getCnumber().equals(cmd.getCnumber())) return false;
		}
		
		if (this.getSourceURI() == null) {
			if (cmd.getSourceURI() != null) return false;
		} else {
			if (cmd.getSourceURI() == null) return false;
			if (!this.getSourceURI().equals(cmd.getSourceURI())) return false;
		}
		
		return true;
	}
	
	/**
	 * Returns the constant whatever the field values, so every instance reports "SYNC".
	 */
	public String getName() {
		return CMD_NAME;
	}
	
}
