// Stands in for the Facebook 3.x SDK (a sign-in service): the signed-in user.
package com.facebook.model;

public interface GraphUser {

	String getId();

	String getName();
}
