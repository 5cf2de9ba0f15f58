/*
 * Keeps one SFTP channel per user, host and port in a static map and uploads files over it,
 * creating remote folders on the way. getInstance reuses a cached channel while it is connected
 * and otherwise opens a new session and replaces the map entry; put is synchronized per instance.
 */
package com.soltevan.platform.util;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import java.util.HashMap;
import java.util.Map;

/**
 * SFTP 上传，每个 用户@主机:端口 一个连接
 */
public class SFTPUtil {

	private static final Map<String, SFTPUtil> instances = new HashMap<>();

	private final ChannelSftp sftp;

	private SFTPUtil(ChannelSftp sftp) {
		this.sftp = sftp;
	}

	public static synchronized SFTPUtil getInstance(String user, String password, String host, Integer port) {
		// The password is not part of the key, so a later caller with the same user, host and port
		// gets the existing connection.
		String key = user + "@" + host + ":" + port;
		SFTPUtil util = instances.get(key);
		if (util == null || !util.sftp.isConnected()) {
			try {
				Session session = new JSch().getSession(user, host, port);
				session.setPassword(password);
				session.setConfig("StrictHostKeyChecking", "no");
				// Both the session and the channel connect wait at most 10 seconds.
				session.connect(10000);
				ChannelSftp channel = (ChannelSftp) session.openChannel("sftp");
				channel.connect(10000);
				util = new SFTPUtil(channel);
				instances.put(key, util);
			} catch (JSchException e) {
				throw new IllegalStateException("SFTP " + key + ": " + e.getMessage(), e);
			}
		}
		return util;
	}

	/** 上传本地文件到远程路径，远程目录不存在时逐级创建 */
	public synchronized void put(String localPath, String remotePath) {
		try {
			// parent keeps its trailing slash: "/a/b/c.txt" gives "/a/b/".
			String parent = remotePath.substring(0, remotePath.lastIndexOf('/') + 1);
			// Starting the search at index 1 skips the root; for "/a/b/" it checks "/a" and then
			// "/a/b".
			for (int i = parent.indexOf('/', 1); i > 0; i = parent.indexOf('/', i + 1)) {
				try {
					sftp.stat(parent.substring(0, i));
				} catch (SftpException missing) {
					sftp.mkdir(parent.substring(0, i));
				}
			}
			sftp.put(localPath, remotePath);
		} catch (SftpException e) {
			throw new IllegalStateException("SFTP put " + remotePath + ": " + e.getMessage(), e);
		}
	}
}
