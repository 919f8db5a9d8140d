/*
 * Keeps undelivered events in files/syrira_events, one JSON text per line. save appends, readAll
 * returns every non-empty line in order, and clear deletes the file. All three methods are
 * synchronized on the instance, so one object never interleaves them.
 */
package com.syrira.sdk.storage.impl;

import android.content.Context;

import com.syrira.sdk.log.Logger;
import com.syrira.sdk.storage.interfaces.FileRepository;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * One event a line in a file under getFilesDir().
 */
public class WFileRepository implements FileRepository {

	private static final String FILE_NAME = "syrira_events";

	private final File mFile;

	public WFileRepository(Context ctx) {
		mFile = new File(ctx.getFilesDir(), FILE_NAME);
	}

	@Override
	public synchronized void save(String event) {
		// Append mode, so each save adds a line after the earlier ones; on an I/O error the event
		// is logged and dropped.
		try (Writer out = new OutputStreamWriter(new FileOutputStream(mFile, true), "UTF-8")) {
			out.write(event + "\n");
		} catch (IOException e) {
			Logger.info("Could not store event: " + e);
		}
	}

	@Override
	public synchronized List<String> readAll() {
		List<String> events = new ArrayList<String>();
		if ( !mFile.exists() ) {
			return events;
		}
		try (BufferedReader in = new BufferedReader(
				new InputStreamReader(new FileInputStream(mFile), "UTF-8"))) {
			String line;
			while ( (line = in.readLine()) != null ) {
				// Blank lines are skipped so they never reach the JSON request body.
				if ( line.length() > 0 ) {
					events.add(line);
				}
			}
		} catch (IOException e) {
			Logger.info("Could not read stored events: " + e);
		}
		return events;
	}

	@Override
	public synchronized void clear() {
		mFile.delete();
	}
}
