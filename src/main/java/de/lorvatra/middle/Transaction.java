package de.lorvatra.middle;

/**
 * Base of business transactions; they report information to the user as Messages.
 */
public abstract class Transaction
{
	public static class Message
	{
		public String messageText;

		public Message(String messageText)
		{
			this.messageText = messageText;
		}
	}
}
