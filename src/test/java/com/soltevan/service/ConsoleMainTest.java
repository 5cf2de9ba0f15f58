/*
 * Corrupts one column's treepath and treelevel, runs ColumnService's main in a child JVM on the
 * test classpath and checks that the column comes back as /0/tz/ at level 1. The child's output
 * goes to target/console-main.log, and it must exit with 0.
 */
package com.soltevan.service;

import static org.junit.Assert.assertEquals;

import com.jfinal.plugin.activerecord.Db;
import com.soltevan.WebClient;

import java.io.File;

import org.junit.Test;

public class ConsoleMainTest {

	/** ColumnService.main starts the database and Spring through MyConfig.initConsole, in a process of its own */
	@Test
	public void columnServiceMainRebuildsEveryColumnTreePath() throws Exception {
		WebClient.base();
		Db.update("update t_column set treepath='/x/', treelevel=9 where columnid='tz'");
		Process main = new ProcessBuilder("java", "-Dfile.encoding=UTF-8", "-DpublishDir=target/test-publish", "-cp",
				System.getProperty("java.class.path"), ColumnService.class.getName()).redirectErrorStream(true)
				.redirectOutput(new File("target/console-main.log")).start();
		assertEquals(0, main.waitFor());
		assertEquals("/0/tz/", Db.queryStr("select treepath from t_column where columnid='tz'"));
		assertEquals(1, Db.queryInt("select treelevel from t_column where columnid='tz'").intValue());
	}
}
