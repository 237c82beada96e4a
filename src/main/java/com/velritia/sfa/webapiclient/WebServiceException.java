/*
 * Carries an error reply's status description as the exception message until ExceptionMessage is
 * filled in.
 */
package com.velritia.sfa.webapiclient;

/**
 * An error reply (HTTP status 400 or more). When the body is protobuf, ApiServiceClient
 * deserializes it into the DataMember fields.
 */
@DataContract
public class WebServiceException extends Exception {

	private static final long serialVersionUID = 1L;

	@DataMember(Order = 1)
	public String ExceptionMessage = null;

	private String statusDescription;

	public WebServiceException(int statusCode, String statusDescription, String responseBody) {
		super(statusDescription);
		this.statusDescription = statusDescription;
	}

	public String getErrorMessage() {
		// A null or empty ExceptionMessage falls back, so with ExceptionMessage "" and description
		// "Bad Request" the message is "Bad Request".
		return ExceptionMessage != null && ExceptionMessage.length() > 0 ? ExceptionMessage : statusDescription;
	}

	@Override
	public String getMessage() {
		return getErrorMessage();
	}
}
