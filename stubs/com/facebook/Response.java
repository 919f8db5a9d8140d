// Stands in for the Facebook 3.x SDK (a sign-in service): the answer to a Request.
package com.facebook;

public class Response {

	Response() {}
}
