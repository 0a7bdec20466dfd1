package com.evtario.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.AccessControlException;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * FileUtil
 * 
 * Generic file utility functions
 */

public class FileUtils {
    
    protected static Log n2bbLog = LogFactory.getLog(FileUtils.class);

    private static final double KB = 1024d; 
    private static final double MB = 1024d*KB;
    private static final double GB = 1024d*MB;

    /**
     * Creates and returns a temporary directory in java.io.tmpdir
     * whose name is the prefix string + "_" + the current time in millis.
     * 
     * Example:  /tmp/temp_1070122437390/
     *  
     * @param prefix             The name of the base tmp dir
     * @param markDeleteOnExit   Should the file be removed when the JVM exits
     * @return tmpDir            returns the tmp dir 
     * @throws IOException       If io error occurs
     */
    public static File createTempDir( String prefix, boolean markDeleteOnExit ) throws IOException {
        
        File tmpDir = new File( System.getProperty("java.io.tmpdir") );
        return createTempDir( tmpDir, prefix, markDeleteOnExit );
    }

    /**
     * Creates and returns a temporary directory whose name is
     * the prefix string + "_" + the current time in millis.
     * 
     * Example:  /tmp/temp_1070122437390/
     *  
     * @param where              Where to create the temp dir
     * @param prefix             The name of the base tmp dir
     * @param markDeleteOnExit   Should the file be removed when the JVM exits
     * @return tmpDir            returns the tmp dir 
     * @throws IOException       If io error occurs
     */
    public static File createTempDir( File where, String prefix, boolean markDeleteOnExit ) throws IOException {

        // The name is prefix + "_" + millis, e.g. "temp_1070122437390". A name already taken,
        // e.g. by a call in the same millisecond, moves on to the next millisecond.
        long millis = System.currentTimeMillis();
        File tmpDir = new File( where, prefix+"_"+millis );

        while( tmpDir.exists() ) {
            tmpDir = new File( where, prefix+"_"+(++millis) );
        }
        
        if( tmpDir.mkdir() == false ) {
            
            throw new IOException(
                    "FileUtil -ERROR- Unable to create temp dir in default tmp file location="
                    + tmpDir.getAbsolutePath() );
        }

        if( markDeleteOnExit ) {
            // deleteOnExit removes the directory only if it is empty when the JVM exits.
            tmpDir.deleteOnExit();
        }
        
        return tmpDir;
    }


    /**
     * Make sure the file exists and is a directory
     * @param file          The file to check
     * @throws IOException  errors
     */
    public static void checkDir( File file, boolean checkReadable, boolean checkWriteable ) 
        throws AccessControlException, FileNotFoundException, IOException {

        if( file == null ) {
            throw new IOException("File is <NULL>");
        }
        
        // Checks run in order: null, existence, type, then the optional read and write
        // permissions.
        if( !file.exists() ) { 
            throw new FileNotFoundException("No file at path=" + file.getAbsoluteFile());
        } else if( !file.isDirectory()) {
            throw new IOException("File is not a dir at path=" + file.getAbsoluteFile());
        }
        
        if( checkReadable && !file.canRead() ) { 
            throw new AccessControlException("File is not readable at path=" + file.getAbsoluteFile());
        }
            
        if( checkWriteable && !file.canWrite() ) { 
            throw new AccessControlException("File is not writeable at path=" + file.getAbsoluteFile());
        }
    }
    
    /**
     * Returns a formatted string representing the size of the file
     * 
     * i.e. 20.1 KB, 1.5 MB
     *  
     * @param file  The File to represent
     * @return String
     * @throws FileNotFoundException
     */
    public static String getFormattedContentSize( File file ) throws FileNotFoundException {
        
        if( file == null ) {
            throw new NullPointerException("FILE IS NULL");
        } else if( !file.exists() ) {
            throw new FileNotFoundException("FILE NOT FOUND path="+file.getAbsolutePath());
        }
        
        return getFormattedContentSize( new Long(file.length()).floatValue() );
    }
    
    /**
     * Returns a formatted string representing the size in bytes
     * 
     * i.e. 20.1 KB, 1.5 MB
     *  
     * @param value     Value to represent 
     * @return String   Size representation
     */
    public static String getFormattedContentSize( double value ) {
 
        DecimalFormat df = new DecimalFormat("##0.0");
        
        String number = null;
        String suffix = null;
        
        // Thresholds are strict, so sizes up to 1 MB are shown in KB: 1536 bytes gives "1.5 KB",
        // and exactly 1048576 gives "1024.0 KB".
        if( value > GB ) {
            number = df.format( value/GB );
            suffix = " GB";
        } else if( value > MB ) {
            number = df.format( value/MB );
            suffix = " MB";
        } else {
            number = df.format( value/KB );
            suffix = " KB";
        }
        return number + suffix;
    }
    

    public static Long bToKb(long bytes) {
    	return new Long(bytes/1024);
    }
    
    /**
     * This method uses the command line ln -s to create a symbolic link,
     * since java.io.File cannot create symbolic links.
     * 
     * @param realFile		the original file
     * @param symFile		the file to be created as a symbolic link
     * @param useRelative	Creates a relative path from the sym to the real
     * @return 				a description of the command line executed
     * @throws IOException
     */
    public static String createSymLink(File realFile, File symFile, boolean useRelative) throws IOException {
    
    	String filePath = null;

    	try  {
    		
    		if( useRelative ) {
    			filePath = FileUtils.calcRelative(realFile, symFile);
    		} else {
    			filePath = realFile.getAbsolutePath();
    		}
    		
    		// Each path is one argument, so paths may contain spaces. ln is waited on, and a
    		// failed ln is thrown as an IOException.
    		Process ln = Runtime.getRuntime().exec(new String[] { "ln", "-s", filePath, symFile.getAbsolutePath() });
    		try {
    			if( ln.waitFor() != 0 ) {
    				throw new IOException( "ln exited with " + ln.exitValue() );
    			}
    		} finally {
    			ln.destroy();
    		}
    	} catch( InterruptedException e ) {
    		Thread.currentThread().interrupt();
    		throw new IOException( "ERROR exec 'ln -s " +filePath + " " +symFile.getAbsolutePath());
    	} catch( IOException e ) {
    		throw new IOException( "ERROR exec 'ln -s " +filePath + " " +symFile.getAbsolutePath());
    	}
    	
    	// The returned text is for display only; ln ran directly.
    	return "/bin/bash ln -s " +filePath + " " +symFile.getAbsolutePath() ;
    }
    
    
    
    /**
     * This method calculates the relative path between two directories.
     *
     * @param src   the base directory
     * @param dest  the destination, which the file path is calculated for
     * @return String
     */
    public static String calcRelative(File src, File dest) {

        String relative = "";
        
        String srcParent    = src.getParent();
        String destParent   = dest.getParent();
        
        File destParentFile = new File(destParent);
        // Side effect: the destination's parent directories are created if missing.
        if( !destParentFile.exists() ) {
        	try  {
        		destParentFile.mkdirs(); 
        	} catch( Exception e ) {
        		n2bbLog.error("Error creating missing destination directory", e);
        		return null; 
        	}
        }
        
        // Splits on '/' only, so paths must use Unix separators.
        String[] sele = srcParent.split("\\/");
        n2bbLog.debug("Sele.length = " +sele.length);
        String[] dele = destParent.split("\\/");
        n2bbLog.debug("Dele.length = " +dele.length);
        
        
        int i;
        for( i=0; i<sele.length && i<dele.length && sele[i].equals(dele[i]); i++ ) {
        	n2bbLog.debug("Element " +i +"is equal. S=" +sele[i] + " D="+dele[i]);
        }
        
        // Worked example: src "/a/b/f" and dest "/a/c/link" share "" and "a". One "../" climbs out
        // of "c", then "b/" and "f" give "../b/f".
        for( int j=i; j<dele.length; j++) {
        	relative += "../";
        	n2bbLog.debug(relative);
        }
        
        for( int j=i; j<sele.length; j++ ) {
        	relative += sele[j] + "/";
        	n2bbLog.debug(relative);
        }
        
        relative += src.getName();
       
        n2bbLog.debug("Calculated relative path=" +relative);
        
        return relative;
    }    
     
    
    /**
     * Copy the contents of a file from src to target
     * 
     * @param source
     * @param dest
     * @param bufSize
     * @throws IOException
     */
    public static void copyFile( File source, File dest, int bufSize ) throws IOException
    {
        FileInputStream from = null;
        FileOutputStream to = null;
        try
        {
            from = new FileInputStream(source);
            to = new FileOutputStream(dest);
             
            // bufSize must be positive; with a zero-length buffer read returns 0 and the loop
            // never ends.
            byte[] buffer = new byte[bufSize];
            
            int bytesRead = 0;
            
            while( (bytesRead = from.read(buffer)) != -1 )
                to.write(buffer, 0, bytesRead); // write
        }
        finally
        {
            // Output is flushed and closed before input, and errors from either close are ignored.
            close( to );
            close( from );
        }
    }
    
    
    /**
     * Write byte array to file
     * 
     * @param array
     * @throws IOException
     */
    public static void writeFile(byte[] array, File targetFile) throws IOException {

        FileOutputStream fos = null;

        try {
            // An existing file is truncated and overwritten.
            fos = new FileOutputStream( targetFile );
            fos.write(array);
        } 
        finally {
            close(fos);
        }
    }
    
    /**
     * Read file contents into a byte array
     * 
     * @param targetFile
     * @return
     * @throws IOException
     */
    public static byte[] readFile(File targetFile) throws IOException {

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
            // The size is taken before the loop, so the file must fit in an int length. A stream
            // that ends early throws below.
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
    
    /**
     * Copy the files in one dir to another
     * 
     * @param srcDir
     * @param targetDir
     * @throws IOException
     */
    public static void copyDir( File srcDir, File targetDir ) throws IOException {
    	
    		final int BUF_SIZE = 1024*10;
    		// listFiles returns null when srcDir is not a readable directory, and then nothing is
    		// copied. Only plain files at the top level are copied, subdirectories are skipped,
    		// and targetDir must already exist.
    		File[] files = srcDir.listFiles();
    		
    		if( files != null )
    		for( int x=0;x<files.length; x++ ) {
    			if( files[x].isFile() ) {
    				copyFile( files[x], new File(targetDir,files[x].getName()), BUF_SIZE); 
    			}
    		}
    }

    private static void close(OutputStream os) {
        try {
            os.flush();
            os.close();
        } 
        catch (Exception e1) {
            // Do nothing
        }
    }
    private static void close(InputStream is) {
        try {
            is.close();
        } 
        catch (Exception e1) {
            // Do nothing
        }
    }

    
    /**
     * Gets the creation date from the file name and puts it into a calendar
     * 
     * @param dir       File Object
     * @return          Calendar Object set to the pulled time
     */
    public static Calendar getTempDirTStamp( File dir ) {
    	
    	String dirName = dir.getName();
    	// Parses everything after the last '_', so the prefix may contain '_'.
    	// "temp_1070122437390" and "my_tmp_1070122437390" both give 1070122437390 ms.
    	Long tstamp = new Long(dirName.substring(dirName.lastIndexOf('_')+1,dirName.length()));
    	Date date = new Date(tstamp.longValue());
    	Calendar cal = Calendar.getInstance();
    	cal.setTime(date);
    	return cal;
    }

    
    /**
     * Delete a dir recursively
     * 
     * @param dir File object
     * @return True if successful, false otherwise
     */
    public static boolean deleteDir(File dir) {
        // Depth-first, and the first failure stops the walk, leaving the rest in place.
        // A symbolic link is deleted itself; its target and the target's contents stay.
        if (dir.isDirectory() && !Files.isSymbolicLink(dir.toPath())) {
            String[] children = dir.list();
            for (int i=0; i<children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        
        n2bbLog.info("Delete " +dir);
        // The directory is now empty so delete it
        return dir.delete();
    }
    
    
    /**
     * Delete just the files of a dir and any sub files in a dir
     * 
     * @param dir File object
     * @return True if successful, false otherwise
     */
    public static boolean deleteDirFiles(File dir) {
       if (dir.isDirectory()) {
           String[] children = dir.list();
           for (int i=0; i<children.length; i++) {
               // Each child is removed with deleteDir, so subdirectories go too; only dir itself
               // remains.
               boolean success = deleteDir(new File(dir, children[i]));
               if (!success) {
                   return false;
               }
           }
           // The directory itself is kept
           return true;
       } else {
    	   // A non-directory is logged, left in place and reported as false.
    	   n2bbLog.error(dir +" - is not a Directory");
       }
       return false;
   }
    
    
    
    /**
     * for testing
     * @param args
     */
    public static void main(String[] args) {
        
        try {
        	
        	for( int i=0; i<5; i++ ) {
        		File tmpFile = FileUtils.createTempDir(new File("C:\\tmp"), "11111", false);
	            FileUtils.getTempDirTStamp( tmpFile );
        	}
        	
        } catch( IOException e ) {
            e.printStackTrace();
        }
    }
}
