// Stand-in for xUtils 2, which no registry serves: only the members this app calls; httpmime's
// FileBody does the work.
package com.lidroid.xutils.http.client.multipart.content;

import java.io.File;

/** A file part (application/octet-stream, with the file's name). */
public class FileBody extends org.apache.http.entity.mime.content.FileBody {

	public FileBody(File file) {
		super(file);
	}
}
