package com.syrira.sdk.storage.interfaces;

import java.util.List;

/**
 * Events not yet delivered, each kept as its JSON text.
 */
public interface FileRepository {

	void save(String event);

	List<String> readAll();

	void clear();
}
