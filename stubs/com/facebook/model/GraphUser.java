// Stand-in for the Facebook SDK 3.x GraphUser: the names the game shows.
package com.facebook.model;

public interface GraphUser {
	String getName();

	String getFirstName();
}
