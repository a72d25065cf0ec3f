/*
 * Base for deep-link handlers: subclasses implement execute, which runs with an Android Context
 * and reports through the given callback. Name and description are plain public fields, also
 * reachable through getters and setters.
 */
package app.deeplink;

import android.content.Context;

public abstract class DeepLinkHandler {

	public String name;

	public String description;

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public abstract void execute(Context context, DeepLinkCallback callback);

	public void setName(String name) {
		this.name = name;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
