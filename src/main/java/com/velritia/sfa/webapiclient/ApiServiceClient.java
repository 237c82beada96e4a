/*
 * Sends one HTTP request per call and returns the response body converted to the requested type,
 * retrying on some network failures. The public get and post methods resolve the path against
 * baseUrl and hand off to call. Each pass of call's loop builds a fresh connection with
 * createRequest, writes the body, reads the status and headers, and appends the body to a buffer
 * kept across passes. When the server sends "Accept-Ranges: bytes", a later pass asks only for the
 * bytes not yet received. Status 400 or above becomes a WebServiceException through
 * createException, and lastResponseCode keeps the latest status for callers.
 */
package com.velritia.sfa.webapiclient;

import com.velritia.sfa.db.Utils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.Charset;

public class ApiServiceClient {

    /**
     * Shared by every retry point in call; the counter is checked with < before each increment, so
     * one call makes at most 6 attempts.
     */
    private static final int CONNECTION_GETRESPONSECODE_RETRIES_NO = 5;
	static Charset UTF8 = Charset.forName("UTF-8");

	private IExceptionLog logger;
	
	/**
	 * Reset to null at the start of each call, so null afterwards means no status line was read.
	 */
	private Integer lastResponseCode = null;

	String baseUrl;
	public String getBaseUrl() {
		return baseUrl;
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	String replyUrl;
	

	public String getReplyUrl() {
		return replyUrl;
	}

	public void setReplyUrl(String replyUrl) {
		this.replyUrl = replyUrl;
	}

	/**
	 * Only when true can a body download that breaks part way be retried with a Range request;
	 * retries before the body is read ignore it.
	 */
	boolean supportChunks;
	
	public boolean getSupportChunks() {
		return this.supportChunks;
	}

	public void setSupportChunks(boolean supportChunks) {
		this.supportChunks = supportChunks;
	}

	/**
	 * When null, createRequest uses timeoutMs for the connect timeout too; when both are null the
	 * connection keeps its defaults.
	 */
	Integer connectTimeoutMs;
	
	
	public Integer getConnectTimeoutMs() {
		return this.connectTimeoutMs;
	}

	public void setConnectTimeoutMs(Integer connectTimeoutMs) {
		this.connectTimeoutMs = connectTimeoutMs;
	}
	
	/**
	 * Used as the read timeout and as the fallback connect timeout.
	 */
	Integer timeoutMs;
	
	
	public Integer getTimeoutMs() {
		return this.timeoutMs;
	}

	public void setTimeoutMs(Integer timeoutMs) {
		this.timeoutMs = timeoutMs;
	}
	
	public void setLogger(IExceptionLog logger)
	{
		this.logger = logger;
	}
	
	public Integer getLastResponseCode()
	{
		return lastResponseCode;
	}
		
	public ApiServiceClient(String baseUrl)
	{
		this.baseUrl = baseUrl;
	}
	

	/**
	 * The prefix test is case-sensitive, so only URLs starting with exactly "http:" or "https:"
	 * skip being combined with baseUrl.
	 */
	private String resolveUrl(String relativeOrAbsoluteUrl)
	{
		if (!relativeOrAbsoluteUrl.startsWith("http:") && !relativeOrAbsoluteUrl.startsWith("https:"))
			return Utils.combinePath(baseUrl,relativeOrAbsoluteUrl);
		return relativeOrAbsoluteUrl;
	}
	
    public HttpURLConnection createRequest(String requestUrl, String httpMethod) throws IOException {
    	return createRequest(requestUrl, httpMethod, null);
    }
    
	/**
	 * Sets up the connection without opening it, so the caller can still add a body before it
	 * connects; range is sent as-is, for example "bytes=3000-".
	 */
	public HttpURLConnection createRequest(String requestUrl, String httpMethod, String range) throws IOException {
	
		URL url = new URL(requestUrl);
	
		HttpURLConnection req = (HttpURLConnection)url.openConnection();

		req.setUseCaches(false);
		if (connectTimeoutMs != null)
			req.setConnectTimeout(connectTimeoutMs);
		else if (timeoutMs != null)
			req.setConnectTimeout(timeoutMs);
		
		if (timeoutMs != null)
			req.setReadTimeout(timeoutMs);
		
        req.setRequestMethod(httpMethod);
        req.setRequestProperty("Accept", "application/x-protobuf");
        
        if (range != null)
        {
        	req.setRequestProperty("Range",range);
        }
        
        req.setRequestProperty("Connection", "close");
        
        return req;
	}
	

	
    /**
     * Builds the error from the status and reason phrase, then passes the body to ProtoSerializer
     * together with the exception object when the response is protobuf.
     */
    static public WebServiceException createException(HttpURLConnection res, int responseCode) throws IOException {
    	
    	WebServiceException webEx = null;
    	
    	try 
        {
    		byte[] data;
    		
    		InputStream errorStream = res.getErrorStream();
    		
    		// Error bodies usually come on the error stream; the input stream is the fallback when
    		// there is none.
    		if (errorStream != null)
    			data = ProtoSerializer.readBytesToEnd(errorStream);
    		else
    			data = ProtoSerializer.readBytesToEnd(res.getInputStream());
    		
    		System.out.println("Error responseCode: "+responseCode);
    		System.out.println("Error responseMessage: "+res.getResponseMessage());
    		
			webEx = new WebServiceException(responseCode,res.getResponseMessage(), null);
			
            if (data != null && res.getHeaderFields().containsKey("Content-Type") && Utils.matchesContentType(res.getHeaderField("Content-Type"), "application/x-protobuf"))
            {
				ProtoSerializer.deserialize(data, WebServiceException.class, webEx);
            }
        } 
        catch(IOException ex)
        {
            // A failure before the exception object exists is rethrown; after that the partly
            // built exception is returned and the IOException is dropped.
            if (webEx == null)
                throw ex;
        }
                    
        return webEx;    	
    }
	
	/**
	 * responseClass may be a Class or any other Type; null makes the method return null after the
	 * request completes.
	 */
	public <TResponse> TResponse call(String requestUrl, String httpMethod, Object request, Object responseClass) throws IOException, WebServiceException, InterruptedException {
		
		lastResponseCode = null;
    	// Class implements Type, so passing a Class sets both variables; the Class branches in the
    	// conversion are tested first.
    	Class resClass = (responseClass instanceof Class ? (Class)responseClass : null);
    	Type resType = (responseClass instanceof Type ? (Type)responseClass : null);
    	String acceptRanges = null;
    	String contentType = null;
    	
    	// Lives outside the retry loop so that bytes from a broken download stay and later passes
    	// append to them.
    	ByteArrayOutputStream bytes = new ByteArrayOutputStream(1024);

    	int noOfRetries = 0;
    	boolean shouldRetry = true;
    	boolean shouldSleep = false;
    	byte[] responseBytes;
    	
    	try
    	{
    	while (shouldRetry)
    	{
    		shouldRetry = false;
    	
    		// Only some failures set shouldSleep; those pause 5 seconds before the next attempt,
    		// and an interrupt during the pause ends the call.
    		if (shouldSleep)
    		{
    			shouldSleep = false;
    			    			
    			try {
    		           System.out.println("Pause thread!");
    		           Thread.sleep(5000);
    		           System.out.println("resume thread!");
    		       } catch (InterruptedException e) {
    		    	   throw e;
    		       }
    		}
    		
			String range = null;
			
			// resume the download after the bytes already received
			if ("bytes".equals(acceptRanges))
			{
				// After 3000 bytes were buffered this asks for "bytes=3000-", so the next pass
				// appends only the rest.
				range = "bytes="+bytes.size()+"-";
			}
			
			if (range != null)
				System.out.println("Try download range - "+range);
			
			System.out.println(httpMethod+(noOfRetries > 0 ? " RETRY" + Integer.toString(noOfRetries) : "")+" "+requestUrl);
			
			HttpURLConnection req = createRequest(requestUrl,httpMethod,range);

			byte[] requestBodyBytes = null; 
			String requestContentType = null;
			
			// A String is sent as UTF-8 JSON; any other object is serialized as protobuf.
			if (request != null)
			{
				if (request.getClass() == java.lang.String.class)
				{
					requestContentType = "application/json; charset=utf-8;";

					requestBodyBytes = ((String)request).getBytes(Charset.forName("UTF-8"));
				}
				else
				{
					requestContentType = "application/x-protobuf";
					requestBodyBytes = ProtoSerializer.serialize(request);
				}
			}
			else if (httpMethod.toUpperCase().equals("POST"))
			{
				// A POST with no request object still sends an empty body with Content-Length 0.
				requestBodyBytes = new byte[] { };
			}

			if (requestBodyBytes != null) {
				req.setDoOutput(true);

				if (requestContentType != null) {
					req.setRequestProperty("Content-Type", requestContentType);
				}

				req.setRequestProperty("Content-Length",
						Integer.toString(requestBodyBytes.length));

				DataOutputStream wr = null;
				// Opening the output stream is where the connection is made, so connect and
				// timeout failures show up here; after a retry is scheduled wr stays null and the
				// body is not written.
				try {
					wr = new DataOutputStream(req.getOutputStream());
				} catch (SocketTimeoutException ex) {
					try {
						if (noOfRetries < CONNECTION_GETRESPONSECODE_RETRIES_NO) {
							shouldRetry = true;
							noOfRetries++;
							log(ex);
						}

						if (!shouldRetry)
							throw ex;
					} catch (IOException ex1) {
						throw ex1;
					}
				} catch (ConnectException ex) {

					if (noOfRetries < CONNECTION_GETRESPONSECODE_RETRIES_NO) {
						shouldRetry = true;
						shouldSleep = true;
						noOfRetries++;
						log(ex);
					}

					if (!shouldRetry)
						throw ex;
				} catch (IOException ex) {
					try {
						if (noOfRetries < CONNECTION_GETRESPONSECODE_RETRIES_NO) {
							shouldRetry = true;
							noOfRetries++;
							log(ex);
						}

						if (!shouldRetry)
							throw ex;
					} catch (IOException ex1) {
						throw ex1;
					}
				}

				if (wr != null) {
					try {
						wr.write(requestBodyBytes);
					} finally {
						try {
							wr.flush();
							wr.close();

						} catch (IOException e) {
							throw e;
						}
					}
				}
			}

			int responseCode = -1;
			
    		try
    		{
    			try
    			{
    				// Reads the status line; each catch below either schedules a retry or
    				// rethrows.
    				responseCode = req.getResponseCode();
    				lastResponseCode = responseCode;
    				System.out.println("Start receiving response code ["+responseCode+"] from server!");
    			}
    			catch(EOFException ex)
    			{
    		       if (noOfRetries < CONNECTION_GETRESPONSECODE_RETRIES_NO) 
    		       {
    		        	shouldRetry = true;
    		        	shouldSleep = true;
    		        	noOfRetries++;
    		        	
    		        	log(ex);
    		       }
    		        
    		       if (!shouldRetry)
    			       throw ex;
    		   }
    		   catch(ConnectException ex)
    		   {
    			    // Only connect failures whose message contains "ETIMEDOUT" are retried, and
    			    // without the pause.
    			    if (ex.getMessage().contains("ETIMEDOUT") && noOfRetries < CONNECTION_GETRESPONSECODE_RETRIES_NO) 
    				{
    			    	shouldRetry = true;
    		        	noOfRetries++;
    		        	log(ex);
    				}
    			    
    		        if (!shouldRetry)
    			       throw ex;
    		   }
    		   catch (SocketTimeoutException ex)
    		   {
    		        if (noOfRetries < CONNECTION_GETRESPONSECODE_RETRIES_NO) 
    		        {
    		        	shouldRetry = true;
    		        	shouldSleep = true;
    		        	noOfRetries++;
    		        	
    		        	log(ex);
    		        }  	
    		        
    		        if (!shouldRetry)
    			       throw ex;
    		   }
    		   catch (SocketException ex)
    		   {
    			   // Only resets whose message contains "ECONNRESET" are retried.
    			   if (ex.getMessage().contains("ECONNRESET") && noOfRetries < CONNECTION_GETRESPONSECODE_RETRIES_NO)
    			   {
    		        	shouldRetry = true;
    		        	noOfRetries++;
    		                log(ex);
    		        }
    		        
    		        if (!shouldRetry)
    				       throw ex;
    		   }
    		   catch (IOException ex)
    		   {
    		        // Other IO errors are retried only when their cause is an EOFException.
    		        if (ex.getCause() != null && EOFException.class.isAssignableFrom(ex.getCause().getClass())) 
    		        {
    		            if (noOfRetries < CONNECTION_GETRESPONSECODE_RETRIES_NO) 
    		            {
    		            	shouldRetry = true;
    		            	shouldSleep = true;
    		            	noOfRetries++;
    		                log(ex);
    		            }            
    		        }
    		        
    		        if (!shouldRetry)
    			       throw ex;
    		   }
    		   finally
    		   {
    			   // a pending retry abandons this attempt, including any error it raised
    			   if (shouldRetry)
    				   continue;
    		   }
    			
    			StringBuilder sbHeader = new StringBuilder();
    			
    			sbHeader.append("Get Response Header By Key ...;");
    			String server = req.getHeaderField("Server");
    			if (server != null)
    				sbHeader.append(" [Server - "+server+"]");
    			
    			// Kept across passes: it decides whether the next pass sends a Range header and
    			// whether a broken download may be retried.
    			acceptRanges = req.getHeaderField("Accept-Ranges");
    			if (acceptRanges != null)
    				sbHeader.append(" [Accept-Ranges - "+acceptRanges+"]");
    			
    			String contentLenght = req.getHeaderField("Content-Length");
    			if (contentLenght != null)
    			{
    				sbHeader.append(" [Content-Length - "+contentLenght+"]");
    			}
    			
       			String contentRange = req.getHeaderField("Content-Range");
    			if (contentRange != null)
    			{
    				sbHeader.append(" [Content-Range - "+contentRange+"]");
    			}

    			// Read after the loop to choose how the bytes are converted.
    			contentType = req.getHeaderField("Content-Type");
    			if (contentType != null)
    				sbHeader.append(" [Content-Type - "+contentType+"]");
    			
    			System.out.println(sbHeader.toString());

    			// The body is not read into the buffer; the outer finally still disconnects.
    			if (responseCode >= 400)
                {
                    throw createException(req, responseCode);
                }

    			BufferedInputStream bufferedStream = new BufferedInputStream(req.getInputStream(), 8192);

                byte[] b = new byte[1024];
                int chunkSize;

                // read in chunks; on a broken transfer the next attempt continues from the received bytes
                try {
                    // Reads until end of stream (-1), appending each chunk to the buffer kept
                    // across passes.
                    while((chunkSize = bufferedStream.read(b)) > 0)
                    {
                    	bytes.write(b, 0, chunkSize);
                    }
                } 
                catch (EOFException ex)
                {
                	if (supportChunks && "bytes".equals(acceptRanges) && noOfRetries < CONNECTION_GETRESPONSECODE_RETRIES_NO)
                	{
                		shouldRetry = true;
                		noOfRetries++;
                		System.out.println("Downloaded bytes before exception: "+bytes.size());
                		log(ex);
                	}
                	
                	if (!shouldRetry)
                		throw ex;
                }
                catch (SocketException ex)
                {
           			if (ex.getMessage().contains("ECONNRESET") && supportChunks && "bytes".equals(acceptRanges) && noOfRetries < CONNECTION_GETRESPONSECODE_RETRIES_NO)
            		{
           				shouldRetry = true;
           				noOfRetries++;
                		System.out.println("Downloaded bytes before exception: "+bytes.size());
                		log(ex);
            		}
                	
                	if (!shouldRetry)
                		throw ex;
                }
                catch (SocketTimeoutException ex)
                {
                	// Like the other read-stage retries, this one resumes only from advertised
                	// byte ranges and counts toward noOfRetries.
                	if (supportChunks && "bytes".equals(acceptRanges) && noOfRetries < CONNECTION_GETRESPONSECODE_RETRIES_NO)
                	{
                		shouldRetry = true;
                		noOfRetries++;
                		System.out.println("Downloaded bytes before exception: "+bytes.size());
                		log(ex);
                	}
                	
                	if (!shouldRetry)
                		throw ex;
                }
                finally
                {
                	// Closed on every path, including the retry paths that fall through to the
                	// next pass.
                	bufferedStream.close();
                }
    		}
    		catch(IOException ex)
    		{
    			System.out.println("Downloaded bytes before exception: "+Integer.toString(bytes.size())+"; Retry: "+Integer.toString(noOfRetries));
    			System.out.println("Exception: "+ex.getClass().getName()+(ex.getCause() != null ? "; Cause: "+ex.getCause().getClass().getName() : ""));
    			log(ex);
    			throw ex;
    		}
    		finally
    		{
    			// Runs on every pass, including one left through continue in the inner finally.
    			req.disconnect();
    		}
    	}
    	responseBytes = bytes.toByteArray();
    	}
    	finally
    	{
	    	try {
	    		bytes.close();
			} catch (IOException ex) {
				throw ex;
			}
    	}
    	
    	Object response = responseBytes;
    	
    	// Conversion needs a target type; with none the call returns null.
    	if (resClass != null || resType != null)
    	{
    		if (resClass == byte[].class)
    		{
    			// Raw bytes come back unchanged unless the Content-Type header equals
    			// "application/x-protobuf" exactly.
    			if ("application/x-protobuf".equals(contentType))
    				response = ProtoSerializer.deserialize(responseBytes, resClass);
    		}
    		else if (resClass == java.lang.String.class)
    		{
    			if ("application/x-protobuf".equals(contentType))
    			{
    				response = ProtoSerializer.deserialize(responseBytes, resClass);
    			}
    			else
    			{
    				try {
    					// A non-protobuf response requested as String is decoded as UTF-8.
    					response = new String(responseBytes, UTF8.name());
    				} catch (UnsupportedEncodingException e) {
    					throw e;
    				}
    			}
    		}
    		else if (resClass != null)
    		{
    			// Any other Class is deserialized as protobuf whatever the Content-Type.
    			response = ProtoSerializer.deserialize(responseBytes, resClass);
    		}
    		else
    		{
    			// Reached only for a Type that is not a Class, such as a generic type.
    			response = ProtoSerializer.deserialize(responseBytes, resType);
    		}
    	}
    	else
    		response = null;
    	
    	return (TResponse)response;
	}
	
	public <TResponse> TResponse get(String path, Class<TResponse> responseType) throws IOException, WebServiceException, InterruptedException {

	    return this.call(resolveUrl(path), "GET", null, responseType);
	}

	public <TResponse> TResponse get(String path, Object request, Class<TResponse> responseType) throws IOException, WebServiceException, InterruptedException {

	    return this.call(resolveUrl(path), "GET", request, responseType);
	}

	/**
	 * Passes null as the response type, so the reply body is read but not converted.
	 */
	public void post(String path, Object request) throws IOException, WebServiceException, InterruptedException {

	    this.call(resolveUrl(path), "POST", request, null);
	    
	}
	
	public <TResponse> TResponse post(String path, Object request, Class<TResponse> responseType) throws IOException, WebServiceException, InterruptedException {

	    return this.call(resolveUrl(path), "POST", request, responseType);
	}
	
	/**
	 * Always prints the stack trace; the configured logger gets the error as well when set.
	 */
	private void log(Throwable e)
	{
		e.printStackTrace();
		
		if (logger != null)
			logger.log(e);
		else
			System.out.println(getClass().getName()+" logger is null!");
	}
	
}
