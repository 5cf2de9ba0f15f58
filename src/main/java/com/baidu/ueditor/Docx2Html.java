/*
 * Turns an uploaded .docx file into HTML for the editor. The docPath parameter is a browser URL
 * path. It becomes an absolute file by removing the context path and putting the work folder in
 * front. The file and its folder must both resolve inside the work folder, or an IOException is
 * raised. Images go to a folder named after the document and are linked through the matching URL,
 * and Jsoup re-serializes the XHTML result.
 */
package com.baidu.ueditor;

import com.soltevan.core.MyUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.commons.io.output.ByteArrayOutputStream;
import org.apache.poi.xwpf.converter.core.BasicURIResolver;
import org.apache.poi.xwpf.converter.core.FileImageExtractor;
import org.apache.poi.xwpf.converter.xhtml.XHTMLConverter;
import org.apache.poi.xwpf.converter.xhtml.XHTMLOptions;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.jsoup.Jsoup;

public class Docx2Html {
	
	public static String convert(HttpServletRequest request) throws TransformerException, IOException, ParserConfigurationException
	{
		//浏览器访问上传文件的 URL路径，其中只包含上传文件的相对路径
		String strDocPath = request.getParameter("docPath");
		// A missing parameter becomes an empty path, so the string slicing below never meets null.
		strDocPath = strDocPath!=null?strDocPath:"";
		String strWorkPath = MyUtil.getWorkPath();
		strWorkPath = strWorkPath.substring(0, strWorkPath.length()-1);
		//将与文件路径无关的文件名拆出来
		String strFileName = strDocPath.substring(strDocPath.lastIndexOf("/")+1,strDocPath.length());
		//上传文件的绝对路径
		String strFilePath = strWorkPath+strDocPath.replace(MyUtil.getCTX(), "");
		// For example, with context "/ctx" and docPath "/ctx/upload/a.docx": file name "a.docx",
		// URL folder "/ctx/upload/", file path workPath + "/upload/a.docx".
		String strPathURL = strDocPath.substring(0, strDocPath.lastIndexOf("/")+1); //压缩文件相对路径（不要文件名）
		//去除路径名中的文件名 用于生成图片
		strFilePath =strFilePath.substring(0, strFilePath.lastIndexOf("/")+1);  //压缩文件绝对路径（不要文件名）
		System.out.println(strFilePath+"---"+strFileName+"---"+strPathURL);
		File workFolder = new File(strWorkPath);
		File docFile = new File(strFilePath+strFileName);
		// Canonical paths resolve "..", so a path climbing out of the work folder is rejected
		// before any file is opened.
		if (!isWithin(workFolder, docFile) || !isWithin(workFolder, new File(strFilePath))) {
			throw new IOException("Invalid document path: " + strDocPath);
		}
		XWPFDocument document;
		// The stream is closed once XWPFDocument has read it.
		try (InputStream in = new FileInputStream(docFile)) {
			//读取docx文档
			document = new XWPFDocument(in);
		}
		XHTMLOptions options = XHTMLOptions.create();
		// 设置图片存放的目录
		String strDocName = strFileName.substring(0, strFileName.lastIndexOf(".")) + "/";
		File imageFolder = new File(strFilePath + strDocName);
		options.setExtractor(new FileImageExtractor(imageFolder));
		// Image links in the HTML get this prefix, e.g. "/ctx/upload/a/", so the browser loads
		// what the extractor wrote.
		options.URIResolver(new BasicURIResolver(strPathURL + strDocName));
		// 转换成html
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		XHTMLConverter.getInstance().convert(document, out, options);
		// Bytes are decoded with the platform default charset.
		String strOut = new String(out.toByteArray());

        System.out.println("-1--"+strOut);
		strOut = Jsoup.parse(strOut).html();
		System.out.println("-2--"+strOut);
		
		return strOut;
	}

	/**
	 * True when file is base itself or lies beneath it; the trailing separator stops "/work2" from
	 * counting as inside "/work".
	 */
	private static boolean isWithin(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return filePath.equals(basePath) || filePath.startsWith(prefix);
	}
}
