/*
 * Finds a platform-specific browser driver packaged on the classpath and extracts it to the JVM
 * temp directory. getPathInJar maps the OS name to webdriver/win/<name>.exe or
 * webdriver/linux/<name>. getDriverPath copies that resource to java.io.tmpdir under the same
 * relative path unless a file already exists there, then returns that path.
 */
package com.soltevan.cms.crawler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

public class DriverAdapter {
	
	/**
	 * 根据不同的操作系统获取驱动相对路径
	 */
	public static String getPathInJar(String driver) {

		String strOS = System.getProperty("os.name").toLowerCase(); //当前操作系统
		
		String driverDir = "webdriver/";//驱动相对路径
		String webdriver = "";
		if(strOS.indexOf("win")!=-1){
			webdriver = driverDir+"win/"+driver+".exe";
					
		}
		if(strOS.indexOf("linux")!=-1){
			webdriver = driverDir+"linux/"+driver;
		}
		// Any OS name containing neither "win" nor "linux" leaves this as an empty string.
		return webdriver;
	}
	
	/**
	 * 将驱动从jar中复制到临时目录，返回其路径
	 */
	public static String getDriverPath(String driver){
		
		String driverPath=getPathInJar(driver);
		String newPath=System.getProperty("java.io.tmpdir") + "/" + driverPath;
		String newDir=newPath.substring(0, newPath.lastIndexOf("/"));
		new File(newDir).mkdirs();//创建目录
		File f = new File(newPath);
		// An existing file is reused as is, so extraction happens once per temp directory.
		if(!f.exists()){
			 InputStream in = DriverAdapter.class.getClassLoader().getResourceAsStream(driverPath);
			 OutputStream out;
				try {
					out = new FileOutputStream(newPath);
					IOUtils.copy(in, out);
					out.close();
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			
		}
		return newPath;	
	}

	public static void main(String[] args) {
		System.out.println(DriverAdapter.getDriverPath("phantomjs"));
	}

}
