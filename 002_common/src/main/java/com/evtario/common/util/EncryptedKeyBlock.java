package com.evtario.common.util;

import com.evtario.LogModule.N2BB_LogClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.AccessControlException;

public class EncryptedKeyBlock {

	protected static final String myClass = "EncryptionKeyBlock"; 
	
	/**
	 * Converts input xml file with encrypted key to the string value.
	 * The string starts with the file name, followed by " | " and the content.
	 * @param targetFile file with encrypted key.
	 * @return file name and content.
	 * @throws IOException
	 */
	public static String fileToString(File targetFile) throws IOException, FileNotFoundException {

		final String myMethod = "fileToString"; 
		
		if (targetFile == null) { 
			throw new IOException("Input file is <NULL>");
		}

		N2BB_LogClient.instance().info(myClass, myMethod, "Convert input file to string from" + targetFile.getPath());

		if (!targetFile.exists()) { 
			throw new FileNotFoundException("No file at path=" + targetFile.getAbsoluteFile());
		}
		else if (!targetFile.canRead()) { 
			throw new AccessControlException("File is not readable at path=" + targetFile.getAbsoluteFile());
		}

    	// Contents are decoded with the platform default charset, and stringToFile re-encodes with
    	// the same default. A round trip is exact only on the same charset and for bytes that
    	// charset can represent.
    	return targetFile.getName() + " | " + new String(readFile(targetFile));
	}
		
	/**
	 * Converts input string representation of the file with encrypted key to the xml file.
	 * @param strValue original file name and content of xml file.
	 * @param fileDestLoc directory for output file.
	 * @return output xml file.
	 * @throws IOException, Exception
	 */
	public static File stringToFile(String strValue, String fileDestLoc) throws IOException, Exception {

		final String myMethod = "stringToFile"; 
		File targetFile = null;

		if (strValue == null || strValue.length() == 0) { 
			throw new IOException("Input string converting to file is NULL or empty");
		}
		else if (fileDestLoc == null || fileDestLoc.length() == 0) { 
			throw new IOException("Input destination location of the output file is NULL or empty");
		}

		targetFile = new File(fileDestLoc);
		if (!targetFile.isDirectory()) { 
			throw new IOException("Invalid destination location or it is not the directory");
		}

    	// extract file name from the string represenation.
    	int pos = strValue.indexOf("|");
    	if (pos !=-1) { 
    		String fileName = strValue.substring(0, pos).trim();
    		N2BB_LogClient.instance().info(myClass, myMethod, "Convert string to output file name='" + fileName + "'");
    		// Splits at the first '|' and skips it plus the one space after it: "key.xml | <x/>"
    		// gives name "key.xml" and content "<x/>". The name cannot contain '|', and input
    		// ending right after '|' throws StringIndexOutOfBoundsException.
    		strValue = strValue.substring(pos+2);

    		// Create the output file
    		targetFile = new File(fileDestLoc, fileName);
    		// Rejects names that resolve outside fileDestLoc, such as "../x".
    		if (!isInsideDir(targetFile, new File(fileDestLoc))) { 
    			throw new IOException("Invalid output file name='" + fileName + "'");
    		}
	    	
    	    byte[] byteArray = strValue.getBytes();
    	    
    	    // An existing file with the same name is overwritten.
    	    writeFile(byteArray, targetFile);

    		N2BB_LogClient.instance().info(myClass, myMethod, "Convert string to output file in " + targetFile.getPath());
    		return targetFile;
    	} 
    	
		throw new IOException("File name is missing in the input string value");
	}
	
    /**
     * Read file for byte array
     * 
     * @param targetFile The file to read.
     * @throws IOException
     */
    public static byte[] readFile(File targetFile) throws IOException, FileNotFoundException {

        InputStream is = null;
        
        try {
            is = new FileInputStream(targetFile);

		    // Get the size of the file
		    long length = targetFile.length();
		
		    // You cannot create an array using a long type.
		    // It needs to be an int type.
		    byte[] bytes = new byte[(int)length];
		    
		    // Read in the bytes
		    int offset = 0;
		    // The size is taken before the loop, so the file must fit in an int length and bytes
		    // added later are not read. A stream that ends early throws below.
		    int numRead = 0;
		    while (offset < bytes.length && (numRead=is.read(bytes, offset, bytes.length-offset)) >= 0) {
		        offset += numRead;
		    }
		
		    // Ensure all the bytes have been read in
		    if (offset < bytes.length) {
		        throw new IOException("Could not completely read file " + targetFile.getAbsolutePath());
		    }
            return bytes;
        } 
        finally {
            close(is);
        }
    }
    
    public static void writeFile(byte[] array, File targetFile) throws IOException {

        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(targetFile);
            fos.write(array);
        } 
        finally {
            close(fos);
        }
    }

    private static boolean isInsideDir(File file, File dir) throws IOException {
        String dirPath = dir.getCanonicalPath();
        // The trailing separator keeps a sibling such as "/data/out2" from matching "/data/out".
        // Canonical paths also resolve ".." and symbolic links.
        if (!dirPath.endsWith(File.separator)) {
            dirPath = dirPath + File.separator;
        }
        return file.getCanonicalPath().startsWith(dirPath);
    }

    /**
     * Errors are ignored. A null stream, left when the open failed, also ends up in the catch.
     */
    private static void close(InputStream is) {
        try {
            is.close();
        } 
        catch (Exception e1) {
            // Do nothing
        }
    }

    private static void close(OutputStream os) {
        try {
            // A failure in the final flush or close is not reported to the caller.
            os.flush();
            os.close();
        } 
        catch (Exception e1) {
            // Do nothing
        }
    }
    
    // for testing
	public static void main(String[] args) { 

		File file = new File("/home/user", "in.xml");
		
		try { 
    		String byteArrayStr = EncryptedKeyBlock.fileToString(file);
    		System.out.println("**fileToString = ");
    		System.out.println(byteArrayStr);

    		File outFile = EncryptedKeyBlock.stringToFile(byteArrayStr, "/home/user/testing");
    		System.out.println("**stringToFile = " + outFile.getPath());
		} 
		catch (Exception ex) { 
			System.out.println("Exception = " + ex.getMessage());
		}
	}
}
