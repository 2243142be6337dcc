/*
 * Wraps one HTTP call: callers queue parameters, headers and file uploads, call execute with a
 * method, then read the status and body from the getters. execute turns the queued parts into a
 * GET query string, a multipart or form-encoded POST or PUT body, or a bare DELETE. It then
 * appends the standard client headers and hands off to executeRequest, which stores the outcome in
 * fields. A failed transport leaves those fields at their previous values, which are a zero status
 * and a null body on a new instance.
 */
package com.dranodex.gifboom.util;

import android.util.Log;

import com.dranodex.gifboom.App;
import com.dranodex.gifboom.model.User;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class RestClient {

	private String url;

	/**
	 * Read once when the class loads and sent as the client version header on each request.
	 */
	private static final String clientVersion = App.getVersionName();

	private ArrayList<NameValuePair> params;
	private ArrayList<NameValuePair> headers;
	/**
	 * Pairs of form field name and local file path; any entry switches POST and PUT to a multipart
	 * body.
	 */
	private ArrayList<NameValuePair> files;

	private String responseBody;

	private int statusCode;
	private String reasonPhrase;

	public RestClient(String url) {
		this.url = url;
		params = new ArrayList<NameValuePair>();
		headers = new ArrayList<NameValuePair>();
		files = new ArrayList<NameValuePair>();
	}

	private void executeRequest(HttpUriRequest request, String url) {

		HttpClient client = new DefaultHttpClient();
	    // Only the connect timeout is set, to 5000 ms; the socket read timeout is left at the
	    // client's default.
	    HttpConnectionParams.setConnectionTimeout(client.getParams(), 5000);

		HttpResponse httpResponse;

		try {
            httpResponse = client.execute(request);
			statusCode = httpResponse.getStatusLine().getStatusCode();
			reasonPhrase = httpResponse.getStatusLine().getReasonPhrase();
			HttpEntity entity = httpResponse.getEntity();

			if (entity != null) {
                // UTF-8 applies only when the response does not declare its own charset.
                responseBody = EntityUtils.toString(entity, HTTP.UTF_8);
			}

		} catch (ClientProtocolException e) {
            // On failure the connection manager is shut down, and statusCode, reasonPhrase and
            // responseBody keep whatever they held before.
            client.getConnectionManager().shutdown();
			e.printStackTrace();
		} catch (IOException e) {
            client.getConnectionManager().shutdown();
			e.printStackTrace();
		}
	}

    public String getResponseBody() {
        return responseBody;
    }

	@SuppressWarnings("deprecation")
	public void execute(HttpMethod method)
			throws UnsupportedEncodingException {

		HttpUriRequest request = null;

		switch (method) {
		case GET: {
			// add parameters
			String combinedParams = "";
			if (!params.isEmpty()) {
				// The "?" makes the length 1, so the first pair is appended bare and later ones
				// get "&". Only values are URL-encoded and names go in as given, so a=1 and q="cat
				// dog" give "?a=1&q=cat+dog".
				combinedParams += "?";
				for (NameValuePair p : params) {
                    Log.d("RestClient", "param: " + p.getValue());
                    String paramString = p.getName() + "="+ URLEncoder.encode(p.getValue(), HTTP.UTF_8);
					if (combinedParams.length() > 1) {
						combinedParams += "&" + paramString;
					} else {
						combinedParams += paramString;
					}
				}
			}

			request = new HttpGet(url + combinedParams);
                    break;
		}
		case POST: {
                    HttpPost postRequest = new HttpPost(url);
                    request = postRequest;

                    // add file parameters
                    if (!files.isEmpty()) {
                        // With files present the text params share the multipart body, each value
                        // URL-encoded first, so "a b" is sent as "a+b". Without files the params
                        // become a form-encoded body, and with neither the request has no body.
                        MultipartEntity entity = new MultipartEntity(
                                HttpMultipartMode.BROWSER_COMPATIBLE);
                        for (NameValuePair file : files) {
                            FileBody fileBody = new FileBody(new File(file.getValue()));
                            entity.addPart(file.getName(), fileBody);
                        }

                        for (NameValuePair p : params) {
                            StringBody stringPart = new StringBody(URLEncoder.encode(p.getValue(), HTTP.UTF_8));
                            entity.addPart(p.getName(), stringPart);
                        }

                        postRequest.setEntity(entity);
                    }

                    else if (!params.isEmpty()) {
                        // add post parameters
                        postRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
                    }
                    break;
				}        case PUT: {
                             // Same body rules as POST.
                             HttpPut putRequest = new HttpPut(url);
                             request = putRequest;
                     // add file parameters
                    if (!files.isEmpty()) {
                        MultipartEntity entity = new MultipartEntity(
                                HttpMultipartMode.BROWSER_COMPATIBLE);
                        for (NameValuePair file : files) {
                            FileBody fileBody = new FileBody(new File(file.getValue()));
                            entity.addPart(file.getName(), fileBody);
                        }

                        for (NameValuePair p : params) {
                            StringBody stringPart = new StringBody(URLEncoder.encode(p.getValue(), HTTP.UTF_8));
                            entity.addPart(p.getName(), stringPart);
                        }

                        putRequest.setEntity(entity);
                    }
                    else if (!params.isEmpty()) {

                     // add put parameters
                            putRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
                    }

                     break;
                }
		case DELETE: {
                         // DELETE carries no body and no query, so queued params are ignored.
                         request = new HttpDelete(url);
                         break;
                 }
		}

                // These headers join the same list that addHeader fills; the auth token is sent
                // only while a current user exists.
                if (User.getCurrentUser() != null) {
                    addHeader("X-USER-AUTHENTICATION-TOKEN", User.getCurrentUser().getAuthenticationToken());
                }

                addHeader("X-CLIENT-VERSION", clientVersion);
                addHeader("Accept", "application/json");

                addHeader("User-Agent", "GifBoom (Android)");
                // An empty default-locale language falls back to "en".
                String language = Locale.getDefault().getLanguage();
                if (language == null || language.equals("")) {
                    language = Locale.ENGLISH.getLanguage();
                }
                addHeader("Accept-Language", language);

                // If reading the device id fails, the failure is logged and the request goes out
                // without that header.
                try {
                    if (DeviceIds.isAvailable()) {
                        addHeader("X-DEVICE-ID", DeviceIds.getId());
                    }
                } catch (Exception ex) {
                    Log.w("RestClient", "Failed to get OpenUDID", ex);
                }

                // add headers
                for (NameValuePair h : headers) {
                    request.addHeader(h.getName(), h.getValue());
                }

		// Blocks the calling thread until the response is read or fails, so the getters are valid
		// once this returns.
		executeRequest(request, url);
	}

	public void addParam(String name, String value) {
		params.add(new BasicNameValuePair(name, value));
	}

	/**
	 * Zero when no response was received on this instance.
	 */
	public int getStatusCode() {
		return statusCode;
	}

	public void addHeader(String name, String value) {
		headers.add(new BasicNameValuePair(name, value));
	}

	public void addFile(String name, String value) {
		files.add(new BasicNameValuePair(name, value));
	}

}
