// Stand-in for the project's renamed copy of Gson's JsonSyntaxException (com.google.l99gson, not served
// by any registry): carries the com.google.gson exception as its cause.
package com.google.l99gson;

public class JsonSyntaxException extends RuntimeException {

	public JsonSyntaxException(Throwable cause) {
		super(cause);
	}
}
