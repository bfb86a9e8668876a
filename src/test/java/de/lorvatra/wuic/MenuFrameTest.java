/*
 * Checks how MenuFrame shows tabs, using Tab, which writes each lifecycle call into its own log: r
 * for reactivate, d for deactivate, x for destroy. Publishing a tab reactivates it and deactivates
 * the one shown before. A tab whose reactivate returns false is destroyed, and the previous tab is
 * reactivated. close first asks isClosingAllowed and returns false if it refuses; otherwise the
 * tab is deactivated and destroyed and the remaining tab becomes active.
 */
package de.lorvatra.wuic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class MenuFrameTest
{
	static class Tab extends PublishableContainer
	{
		StringBuilder log;
		boolean refuse, keepOpen;

		Tab(Owner owner, StringBuilder log)
		{
			super(owner);
			this.log = log;
		}

		public String getTitle()
		{
			return "T" + hashCode();
		}

		protected boolean reactivate(int mode)
		{
			log.append("r");
			return !refuse;
		}

		protected boolean deactivate()
		{
			log.append("d");
			return true;
		}

		protected boolean isClosingAllowed(int reason)
		{
			return !keepOpen;
		}

		public void destroy()
		{
			log.append("x");
		}
	}

	@Test
	void tabsAreActivatedSwitchedRefusedAndClosed()
	{
		MenuFrame frame = new MenuFrame();
		StringBuilder a = new StringBuilder(), b = new StringBuilder(), c = new StringBuilder();
		Tab tabA = new Tab(frame, a), tabB = new Tab(frame, b), tabC = new Tab(frame, c);
		frame.publish(tabA);
		frame.publish(tabB);
		assertEquals("rd", a.toString(), "A shown, then hidden for B");
		assertEquals("r", b.toString());
		assertSame(frame, tabB.getFrame());

		tabC.refuse = true;
		frame.publish(tabC);
		assertEquals("rx", c.toString(), "a refused tab is closed again");
		assertEquals("rdr", b.toString(), "B is active again");
		assertEquals(2, frame.tabbedPane.getTabCount());

		// Selecting tab A in the pane makes it active again, so A's log gains a second r.
		frame.tabbedPane.setSelectedComponent(tabA);
		assertEquals("rdr", a.toString());
		assertSame(tabA, frame.getActiveInlay());

		tabA.keepOpen = true;
		assertFalse(frame.close(tabA));
		tabA.keepOpen = false;
		frame.close(tabA);
		assertEquals("rdrdx", a.toString(), "deactivated and destroyed");
		assertSame(tabB, frame.getActiveInlay());
		frame.dispose();
	}
}
