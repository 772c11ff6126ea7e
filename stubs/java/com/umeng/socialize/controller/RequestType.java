// Stand-in for the Umeng social share SDK's com.umeng.socialize.controller.RequestType.
package com.umeng.socialize.controller;

/** The kind of social service asked for. */
public enum RequestType {
	SOCIAL
}
