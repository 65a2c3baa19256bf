/*
 * Describes a failed request as a status code, an operation code and an error message; the
 * handlers post it in Message.obj to their failure handlers.
 */
package com.nearme.sync.common.model;

public class RequestFailedEntity {

	private int statusCode;
	private int opCode ;
	private String errorMsg;
	
	/**
	 * Defaults before the setters run: status 200, opCode -1 and an empty message.
	 */
	public RequestFailedEntity(){
		statusCode = 200 ;
		opCode = -1 ;
		errorMsg = "";
	}
	
	public RequestFailedEntity(int statusCode, int opCode, String errorMsg) {
		super();
		this.statusCode = statusCode;
		this.opCode = opCode;
		this.errorMsg = errorMsg;
	}
	
	public void setStatusCode(int statusCode){
		this.statusCode = statusCode ;
	}
	
	public int getStatusCode(){
		return statusCode ;
	}

	public void setOpCode(int opCode){
		this.opCode = opCode ;
	}
	
	public int getOpCode(){
		return this.opCode ;
	}
	
	public void setErrorMsg(String errorMsg){
		this.errorMsg = errorMsg ;
	}
	
	public String getErrorMsg(){
		return errorMsg ;
	}
	
}
