package lib.data;

/**
 * Collects the LetterData of a batch of letters (invoices, reminders), one per reader.
 */
public abstract class LetterBuffer {

	protected abstract int getReaderSize();

	protected abstract LetterData getReader(int readerIdx);
}
