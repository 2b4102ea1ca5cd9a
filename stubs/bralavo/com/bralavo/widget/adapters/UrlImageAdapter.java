// Stand-in for the com.bralavo widget library (not served): only the Request type the app names.
package com.bralavo.widget.adapters;

public class UrlImageAdapter {

	public static class Request {
	}
}
