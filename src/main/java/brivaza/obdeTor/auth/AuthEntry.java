package brivaza.obdeTor.auth;

/**
 * One thing the user is asked to allow.
 */
public class AuthEntry {
	private final String name;
	private final String description;

	AuthEntry(String name, String description) {
		this.name = name;
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}
}
