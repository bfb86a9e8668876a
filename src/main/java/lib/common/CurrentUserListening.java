package lib.common;

/**
 * The user at the desk with the rights the screens ask for. This single-user desktop program has
 * no user administration: the desk user is the administrator (group "1", organiser, may choose
 * prolongation dates freely, no mandator limitation); an OPAC user only searches (group "9").
 */
public class CurrentUserListening extends CurrentUser
{
	private final String groupId;

	public CurrentUserListening(String userName, boolean opacUser)
	{
		super(userName);
		groupId = opacUser ? "9" : "1";
	}

	/** User group; a lower key has more rights (see ApplConst.USER_GROUPS). */
	public String getGroupId()
	{
		return groupId;
	}

	public boolean isAdmin()
	{
		return "1".equals(groupId);
	}

	/** Organisers (groups up to "5") maintain code lists and groups. */
	public boolean isOrganisator()
	{
		return groupId.compareTo("5") <= 0;
	}

	/** Groups from "7" on only lend and search: they do not see titles that are not public. */
	public boolean isLenderOnly()
	{
		return groupId.compareTo("7") >= 0;
	}

	public boolean mayProlongFreely()
	{
		return isOrganisator();
	}

	/** Mandator of the user's new titles; 0 = none. */
	public int getMandator()
	{
		return 0;
	}

	/** 0 = all mandators, above 0 = only this mandator's titles, -2 = no new titles. */
	public int getMandatorLimitation()
	{
		return 0;
	}

	/** Nothing is held that must be released. */
	public void destroy()
	{
	}
}
