/*
 * Embedded NanoHTTPD server that answers every request, whatever its path or method, with the
 * contents of one file and the MIME type fixed at construction.
 */
package com.velbelor.mprtrial;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import fi.iki.elonen.NanoHTTPD;

public class FileServer extends NanoHTTPD
{
	private String m_filePath = "";
	private String m_mimeType = "";
	
	public FileServer(String filePath, String mimeType, int port)
	{
		super(port);  
		m_filePath = filePath;
		m_mimeType =  mimeType;
	}

	@Override
	public Response serve(IHTTPSession session)
	{
	    Response response = null;
	    try
	    {
	        final FileInputStream inputStream = new FileInputStream(m_filePath);
	        // The stream is handed to the response and is not closed here.
	        response = new Response(Response.Status.OK, m_mimeType, inputStream);
	    }
	    catch (FileNotFoundException e)
	    {
	        e.printStackTrace();
	    }
	    catch (Exception e)
		{
	    	e.printStackTrace();
		}
	    
	    // Null when the file could not be opened or the response could not be built.
	    return response;
	}
}
