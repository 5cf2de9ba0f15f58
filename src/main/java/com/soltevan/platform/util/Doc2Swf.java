/*
 * Converts documents by running external programs whose locations come from myconfig.properties;
 * run is the shared launcher, which VedioUtil also uses.
 */
package com.soltevan.platform.util;

import com.jfinal.kit.PropKit;

import java.io.File;
import java.io.IOException;

/**
 * 文档转换：Office 文档经 LibreOffice(OpenOffice_HOME)转 PDF，PDF 经 pdf2swf 命令(设置 pdf2swf)转 SWF
 */
public class Doc2Swf {

	public void office2PDF(String src, String pdf) {
		String soffice = PropKit.use("myconfig.properties").get("OpenOffice_HOME") + "/program/soffice";
		String outDir = new File(pdf).getParent();
		// soffice names its output after the source with a .pdf extension inside outDir, so
		// report.docx yields report.pdf, which is then renamed to the requested name when the two
		// differ.
		run(soffice, "--headless", "--convert-to", "pdf", "--outdir", outDir, src);
		File converted = new File(outDir, new File(src).getName().replaceAll("\\.[^.]*$", "") + ".pdf");
		if (!converted.equals(new File(pdf))) {
			converted.renameTo(new File(pdf));
		}
	}

	public void convertFileToSwf(String pdf, String swf) {
		run(PropKit.use("myconfig.properties").get("pdf2swf"), pdf, "-o", swf);
	}

	/** 运行外部命令并等它结束，非 0 退出时抛出异常 */
	static void run(String... command) {
		try {
			// Output is merged and discarded so the child process cannot stall on a full pipe;
			// only the exit code is checked.
			Process p = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
			if (p.waitFor() != 0) {
				throw new IllegalStateException(String.join(" ", command) + " exit " + p.exitValue());
			}
		} catch (IOException | InterruptedException e) {
			// An interrupt is wrapped the same way as an I/O failure.
			throw new IllegalStateException(e);
		}
	}
}
