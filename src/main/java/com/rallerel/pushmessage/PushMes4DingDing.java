/*
 * A one-field bean; toString gives "PushMes4DingDing [title=Hi]" for the title "Hi".
 */
package com.rallerel.pushmessage;

/**
 * A pushed message, parsed from its JSON body; only title is shown, as the notification text.
 */
public class PushMes4DingDing {

	private String title;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String toString() {
		return "PushMes4DingDing [title=" + title + "]";
	}
}
