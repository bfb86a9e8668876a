package lib.common;

/**
 * The user working with the program: the operating system login name.
 */
public class CurrentUser
{
	private final String userName;

	public CurrentUser(String userName)
	{
		this.userName = userName;
	}

	public String getUserName()
	{
		return userName;
	}
}
