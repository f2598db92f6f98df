package iaik.esi.sva;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * A small class to hold the name and the contents of 
 * documents to be verified. 
 *
 */
public class FileContainer {
	
	
	public static final String MIME_TYPE_X509_USER = "application/x-x509-user-cert";
	public static final String MIME_TYPE_X509_CA = "application/x-x509-ca-cert";
	public static final String MIME_TYPE_BINARY = "application/x-binary";

	/**The file name*/
	private String fileName;
	/**The contents*/
	private byte[] fileContents;
	/**The mime type*/
	private String mimeType;
	
	/**
	 * Default constructor
	 * @param fileName
	 * @param fileContents
	 * @param mimeType
	 */
	public FileContainer (String fileName, byte[] fileContents, String mimeType) {
		// The byte array is kept by reference, not copied, so changes the caller makes show in
		// later streams.
		this.fileName = fileName;
		this.fileContents = fileContents;
		this.mimeType = mimeType;
	}
	
	/**
	 * Get the file name
	 * @return
	 */
	public String getFileName () {
		return fileName;
	}
	
	/**
	 * Get the file contents as InputStream
	 * @return
	 */
	public InputStream getInputStream () {
		// Each call returns a fresh stream over the whole array, so the contents can be read
		// repeatedly.
		return new ByteArrayInputStream(fileContents);
	}
	
	/**
	 * get the mime type of this file
	 * @return
	 */
	public String getMimeType () {
		return mimeType;
	}
	
}
