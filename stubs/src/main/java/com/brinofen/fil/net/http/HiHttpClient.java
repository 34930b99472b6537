package com.brinofen.fil.net.http;

import com.brinofen.exception.HiException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/** Stands in for the platform's HTTP file client: downloads urlAddr into localDir/localFile. */
public class HiHttpClient {
	private String urlAddr;
	private String localDir;
	private String localFile;

	/** The platform's two connection settings; callers pass null and this stand-in needs none. */
	public HiHttpClient(String user, String password) {
	}

	public void setUrlAddr(String urlAddr) {
		this.urlAddr = urlAddr;
	}

	public void setLocalDir(String localDir) {
		this.localDir = localDir;
	}

	public void setLocalFile(String localFile) {
		this.localFile = localFile;
	}

	public void downloadFile() throws HiException {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(urlAddr).openConnection();
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new HiException("HTTP", urlAddr + " answered " + status);
			}
			try (InputStream in = conn.getInputStream()) {
				Files.copy(in, Paths.get(localDir, localFile), StandardCopyOption.REPLACE_EXISTING);
			}
		} catch (IOException | RuntimeException e) {
			throw new HiException("HTTP", "can't download " + urlAddr + ": " + e);
		}
	}
}
