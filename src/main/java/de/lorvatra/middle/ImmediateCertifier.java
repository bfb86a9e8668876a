package de.lorvatra.middle;

/**
 * Lets a transaction put a question to the user while it runs; true means go on.
 */
public interface ImmediateCertifier
{
	boolean handle(ConversationMatter matter);
}
