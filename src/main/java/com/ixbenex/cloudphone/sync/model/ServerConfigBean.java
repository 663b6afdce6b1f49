/*
 * Mutable holder for server connection settings: twelve String fields giving host names, ports and
 * API paths for sync, feedback, file writing, workflow and a further port. Each field has one
 * plain getter and one plain setter, and no field is derived from another, so callers must fill in
 * every value they later read. Nothing is checked or normalised when a value is stored.
 */
package com.ixbenex.cloudphone.sync.model;

public class ServerConfigBean {
	
	 /**
	  * Every field starts null, and a getter returns null until its setter has run, so a caller
	  * building a URL must handle the unset case.
	  */
	 private String apiPathForSyncDatabase;
     /**
      * Ports are held as strings, so any caller that needs a number must parse them itself;
      * nothing here checks that a port is numeric or within the valid port range.
      */
     private String syncPort;
     /**
      * hostName and hostNameNoport are stored independently; setting one leaves the other
      * unchanged, so a caller that changes the host must set both to keep them in step.
      */
     private String hostName;
     private String hostNameNoport;
     private String hostNameForFeedback;
     private String hostNameForFile;
     private String apiPathForFeedback;
     private String ctpPort;
     private String fileWriterPort;
     private String workflowPort;
     private String hostNameForWorkflow;
     private String apiPathForWorkflow;
     
	/**
	 * Setters accept null and simply overwrite the previous value, with no history and no
	 * notification to anything else.
	 */
	public void setWorkflowPort(String workflowPort) {
		this.workflowPort = workflowPort;
	}
	
	
	public void setHostNameForWorkflow(String hostNameForWorkflow) {
		this.hostNameForWorkflow = hostNameForWorkflow;
	}


	public void setApiPathForWorkflow(String apiPathForWorkflow) {
		this.apiPathForWorkflow = apiPathForWorkflow;
	}


	public String getApiPathForWorkflow() {
		return apiPathForWorkflow;
	}


	public String getHostNameForWorkflow() {
		return hostNameForWorkflow;
	}


	public String getWorkflowPort() {
		return workflowPort;
	}


	public String getFileWriterPort() {
		return fileWriterPort;
	}
	
	public void setFileWriterPort(String fileWriterPort) {
		this.fileWriterPort = fileWriterPort;
	}
	
	public String getHostNameForFile() {
		return hostNameForFile;
	}
	
	public void setHostNameForFile(String hostNameForFile) {
		this.hostNameForFile = hostNameForFile;
	}


	public String getApiPathForFeedback() {
		return apiPathForFeedback;
	}


	public void setApiPathForFeedback(String apiPathForFeedback) {
		this.apiPathForFeedback = apiPathForFeedback;
	}
	
	public String getCtpPort() {
		return ctpPort;
	}


	public void setCtpPort(String ctpPort) {
		this.ctpPort = ctpPort;
	}


	public String getApiPathForSyncDatabase() {
		return apiPathForSyncDatabase;
	}


	public void setApiPathForSyncDatabase(String apiPathForSyncDatabase) {
		this.apiPathForSyncDatabase = apiPathForSyncDatabase;
	}


	public String getSyncPort() {
		return syncPort;
	}


	public void setSyncPort(String syncPort) {
		this.syncPort = syncPort;
	}


	public String getHostName() {
		return hostName;
	}


	public void setHostName(String hostName) {
		this.hostName = hostName;
	}


	public String getHostNameNoport() {
		return hostNameNoport;
	}


	public void setHostNameNoport(String hostNameNoport) {
		this.hostNameNoport = hostNameNoport;
	}


	public String getHostNameForFeedback() {
		return hostNameForFeedback;
	}


	public void setHostNameForFeedback(String hostNameForFeedback) {
		this.hostNameForFeedback = hostNameForFeedback;
	}



}
