package de.lorvatra.wuic;

/** Base of the read-only presentation inlays. */
public abstract class PresentationInlay extends MustContainer
{
}
