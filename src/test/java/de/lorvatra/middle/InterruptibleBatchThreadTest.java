/*
 * Tests the life cycle of InterruptibleBatchThread. A started thread appears in a static registry
 * and is gone from it after it ends. terminate, or a controller whose isToCancel returns true,
 * makes isToRun false, which ends the polling loop in runCore. When runCore ends, the thread calls
 * taskIsDone and sends a ThreadDoneEvent. The tests flush the AWT event queue before reading the
 * events, since delivery can be queued there.
 */
package de.lorvatra.middle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class InterruptibleBatchThreadTest
{
	/**
	 * Test job that reports a status and opens the latch. It then either sets an error message and
	 * returns, or polls isToRun every 5 ms until stopped.
	 */
	static class Job extends InterruptibleBatchThread
	{
		/**
		 * Lets the test wait until runCore is actually running before it checks the registry.
		 */
		CountDownLatch started = new CountDownLatch(1);
		/**
		 * When this is non-null, runCore sets it as the error message and returns at once.
		 */
		String failWith;

		protected void runCore() throws Exception
		{
			setStatusInformation("working");
			started.countDown();
			if(failWith != null)
			{
				setEventErrorMessage(failWith);
				return;
			}
			while(isToRun())
			{
				Thread.sleep(5);
			}
		}
	}

	@Test
	void registryTerminateAndDoneEvents() throws Exception
	{
		final Vector<String> status = new Vector<String>();
		final Vector<ThreadDoneEvent> events = new Vector<ThreadDoneEvent>();
		Job job = new Job();
		// The controller records status texts and a final "done" entry. isToCancel is always
		// false, so only terminate can stop the loop.
		job.setThreadController(new ThreadController()
		{
			public void setStatusInformation(String s)
			{
				status.add(s);
			}

			public void setCancelButtonEnabled(boolean enabled)
			{
			}

			public boolean isToCancel()
			{
				return false;
			}

			public void taskIsDone()
			{
				status.add("done");
			}
		});
		job.addThreadDoneListener(e -> events.add(e));
		job.start();
		// The wait is bounded at 5 seconds, so a thread that never starts fails the test instead
		// of blocking it.
		assertTrue(job.started.await(5, TimeUnit.SECONDS));
		assertTrue(InterruptibleBatchThread.getThreads().contains(job));
		assertTrue(InterruptibleBatchThread.areAnyThreadsRunning());
		job.terminate();
		job.join(5000);
		assertFalse(InterruptibleBatchThread.getThreads().contains(job));
		// The empty task returns only after every event task queued earlier has run, so the
		// listener has been called by then.
		EventQueue.invokeAndWait(() -> { });
		assertEquals(1, events.size());
		// A terminated run ends with final state 1 and is not counted as successful.
		assertEquals(1, events.get(0).getFinalState());
		assertFalse(events.get(0).wasSuccessful());
		// The status text from runCore comes before the "done" that taskIsDone adds, so the
		// controller is told last.
		assertEquals("[working, done]", status.toString());

		Job failing = new Job();
		failing.failWith = "no data";
		failing.addThreadDoneListener(e -> events.add(e));
		// run is called on the test thread with no controller set, and the done event is still
		// sent.
		failing.run();
		EventQueue.invokeAndWait(() -> { });
		// A run that set an error message ends with state 9, and the event carries that message.
		assertEquals(9, events.get(1).getFinalState());
		assertEquals("no data", events.get(1).getEventMessage());
	}

	@Test
	void controllerCancelStopsAndSuccessIsReported() throws Exception
	{
		final boolean[] cancel = { false };
		Job job = new Job();
		job.setThreadController(new ThreadController()
		{
			public void setStatusInformation(String s)
			{
			}

			public void setCancelButtonEnabled(boolean enabled)
			{
			}

			public boolean isToCancel()
			{
				return cancel[0];
			}

			public void taskIsDone()
			{
			}
		});
		// isToRun asks the controller on each call, so flipping the flag changes the answer
		// without the thread being started.
		assertTrue(job.isToRun());
		cancel[0] = true;
		assertFalse(job.isToRun());

		final Vector<ThreadDoneEvent> events = new Vector<ThreadDoneEvent>();
		InterruptibleBatchThread quick = new InterruptibleBatchThread()
		{
			protected void runCore()
			{
			}
		};
		quick.addThreadDoneListener(e -> events.add(e));
		// A runCore that returns normally gives a successful event with a null message.
		quick.run();
		EventQueue.invokeAndWait(() -> { });
		assertTrue(events.get(0).wasSuccessful());
		assertNull(events.get(0).getEventMessage());
	}
}
