// Stand-in for the Umeng social share SDK's com.umeng.socialize.exception.SocializeException.
package com.umeng.socialize.exception;

/** A failure of the social service. */
public class SocializeException extends Exception {
}
