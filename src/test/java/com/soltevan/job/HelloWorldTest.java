/*
 * Triggers the Quartz job HelloWorld once while System.out is captured, then polls every 100 ms,
 * for up to about 5 seconds, until the greeting with the user name admin appears. The finally
 * block restores System.out even when triggering fails.
 */
package com.soltevan.job;

import static org.junit.Assert.assertTrue;

import com.soltevan.WebClient;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.quartz.JobKey;
import org.quartz.impl.StdSchedulerFactory;

public class HelloWorldTest {

	@Test
	public void theScheduledJobGreetsItsUserName() throws Exception {
		WebClient.base();
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			StdSchedulerFactory.getDefaultScheduler().triggerJob(JobKey.jobKey("HelloWorld"));
			for (int i = 0; i < 50 && !printed.toString("UTF-8").contains("Hello admin"); i++) {
				Thread.sleep(100);
			}
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString("UTF-8").contains("Hello admin"));
	}
}
