package lib.common;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

/**
 * Answers an authentication request (of the proxy) with a fixed user and password.
 */
public class SimpleAuthenticator extends Authenticator {

	private final String user;
	private final String password;

	public SimpleAuthenticator(String user, String password) {
		this.user = user;
		this.password = password;
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication(user, password.toCharArray());
	}
}
