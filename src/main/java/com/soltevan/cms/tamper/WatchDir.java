/*
 * Watches a directory, and with recursive set its whole subtree, for created and modified files,
 * and regenerates the watermark of each changed file. The constructor registers the directories
 * with one WatchService and records which directory each WatchKey belongs to. processEvents then
 * blocks on that service and resolves each event against its directory. It registers newly created
 * subdirectories and passes other changed files to Watermark.makeWatermark.
 */
package com.soltevan.cms.tamper;

import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 监视目录(recursive 时含子目录)中文件的新建与修改：记录变化，并为变化的文件重新生成防篡改水印
 */
public class WatchDir {

	private static final Logger logger = LoggerFactory.getLogger(WatchDir.class);

	private final WatchService watcher = FileSystems.getDefault().newWatchService();

	/**
	 * Maps each key to its directory, because an event's context is only a name relative to the
	 * watched directory. The loop in processEvents ends when this map is empty.
	 */
	private final Map<WatchKey, Path> keys = new HashMap<>();

	private final boolean recursive;

	public WatchDir(Path dir, boolean recursive) throws IOException {
		this.recursive = recursive;
		register(dir);
	}

	private void register(Path dir) throws IOException {
		// Files.walk includes the start directory itself, so a recursive walk registers it
		// together with all its subdirectories.
		try (Stream<Path> dirs = recursive ? Files.walk(dir).filter(Files::isDirectory) : Stream.of(dir)) {
			for (Path d : (Iterable<Path>) dirs::iterator) {
				keys.put(d.register(watcher, StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_MODIFY), d);
			}
		}
	}

	/** 处理事件，直到被监视的目录都不存在 */
	public void processEvents() throws IOException, InterruptedException {
		while (!keys.isEmpty()) {
			WatchKey key = watcher.take();
			Path dir = keys.get(key);
			for (WatchEvent<?> event : key.pollEvents()) {
				// OVERFLOW events carry no file name, so they are skipped.
				if (event.kind() == StandardWatchEventKinds.OVERFLOW) {
					continue;
				}
				Path file = dir.resolve((Path) event.context());
				if (Files.isDirectory(file)) {
					if (recursive && event.kind() == StandardWatchEventKinds.ENTRY_CREATE) {
						register(file);
					}
				} else if (!file.toString().endsWith(".md5")) {
					// Files ending in .md5 are left out of this branch and are not watermarked.
					logger.warn("防篡改：文件{} {}", event.kind().name(), file);
					Watermark.makeWatermark(file.toString());
				}
			}
			// reset() must follow each batch, or the key stops delivering events. A false result
			// means the directory can no longer be watched, for example because it was deleted, so
			// its key is dropped.
			if (!key.reset()) {
				keys.remove(key);
			}
		}
	}
}
