/*
 * Collects files written through the OutputStreamSource callback into in-memory byte buffers, one
 * per file name. It remembers the name of a file containing "Expjson", so getJSON can later return
 * that buffer as text.
 */
package com.lanvebex.excite.experiencecore.impl;

import com.matrixone.client.fcs.OutputStreamSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

class ExpJsonOutputStreamSource implements OutputStreamSource {

	private final Map<String, ByteArrayOutputStream> m_filenameOutputStream = new HashMap<>();
	private String m_fileNameJSON;
	public ExpJsonOutputStreamSource() {

	}

    @Override
    public OutputStream getNextOutputStream(String filename, boolean append) throws IOException {

		// A name seen before gets its existing buffer back, so later writes add to the same bytes;
		// the append flag is not consulted.
		if(!this.m_filenameOutputStream.containsKey(filename)){
    		if(filename.contains("Expjson"))
    		{
    			this.m_fileNameJSON = filename;
    		}
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			this.m_filenameOutputStream.put(filename, baos);
			return baos;
		} else {
			return this.m_filenameOutputStream.get(filename);
		}
    }

    public String getJSON()
    {
    	// Returns an empty string when no "Expjson" file was written. Otherwise it decodes the
    	// buffer with the platform default charset, and if several names matched, the last new one
    	// is used.
    	if(!m_filenameOutputStream.containsKey(this.m_fileNameJSON))
		{
			return "";
		}
    	else
		{
			return m_filenameOutputStream.get(this.m_fileNameJSON).toString();
		}
	}
}
