/*
 * Converts an uploaded Word 97-2003 document into an HTML string. The docPath request parameter
 * has the context path stripped and is resolved under the web root, and it is rejected unless its
 * canonical path stays inside that root. POI's WordToHtmlConverter then builds a DOM and saves
 * each embedded picture into a folder named after the document, pointing the img src at the
 * matching URL. A Transformer serialises the DOM as UTF-8 HTML.
 */
package com.baidu.ueditor;

import com.soltevan.core.MyUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.converter.WordToHtmlConverter;

/**
 * Word 97-2003(.doc)转 HTML，图片存于文档旁以文档命名的目录；.docx 见 Docx2Html
 */
public class Doc2Html {

	/** 参数 docPath 为上传后 web 根目录下的文档地址 */
	public static String convert(HttpServletRequest request) throws Exception {
		String strDocPath = request.getParameter("docPath");
		String strWorkPath = MyUtil.getWorkPath();
		File workFolder = new File(strWorkPath);
		// docPath arrives as a URL that includes the context path, such as /cms/file/a.doc.
		// Removing the context path leaves a path relative to the web root.
		File docFile = new File(strWorkPath + strDocPath.replace(MyUtil.getCTX(), ""));
		if (!docFile.getCanonicalPath().startsWith(workFolder.getCanonicalPath() + File.separator)) {
			throw new IOException("Invalid document path: " + strDocPath);
		}
		// The URL and the folder both drop the extension. With context /cms, /cms/file/a.doc gives
		// picture URLs under /cms/file/a/ and picture files in the web root's file/a folder.
		String strPathURL = strDocPath.substring(0, strDocPath.lastIndexOf(".")) + "/";
		File picFolder = new File(docFile.getPath().substring(0, docFile.getPath().lastIndexOf(".")));
		HWPFDocument document;
		try (InputStream in = new FileInputStream(docFile)) {
			document = new HWPFDocument(in);
		}
		WordToHtmlConverter converter = new WordToHtmlConverter(DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument());
		// This callback runs for pictures during processDocument. The folder is created here, so a
		// document without pictures leaves no folder behind. The returned string becomes the img
		// src.
		converter.setPicturesManager((content, pictureType, suggestedName, widthInches, heightInches) -> {
			picFolder.mkdirs();
			try (OutputStream out = new FileOutputStream(new File(picFolder, suggestedName))) {
				out.write(content);
			} catch (IOException e) {
				// The callback cannot throw checked exceptions, so a failed write is rethrown
				// unchecked and aborts the conversion.
				throw new IllegalStateException(e);
			}
			return strPathURL + suggestedName;
		});
		converter.processDocument(document);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		// METHOD html makes the serialiser emit HTML rather than XML syntax. The bytes are decoded
		// with the same UTF-8 charset below.
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		transformer.setOutputProperty(OutputKeys.METHOD, "html");
		transformer.transform(new DOMSource(converter.getDocument()), new StreamResult(out));
		return new String(out.toByteArray(), "UTF-8");
	}
}
