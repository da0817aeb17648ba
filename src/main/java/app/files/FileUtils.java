package app.files;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/*
	File utilities, such as deleting directories recursively.
*/
public class FileUtils 
{

	/**
	 * Deletes a directory recursively.  
	 * 
	 * @param directory  directory to delete
	 * @throws IOException in case deletion is unsuccessful
	 */
	public static void deleteDirectory(File directory) {
		// Any IOException from this body is rethrown unchecked at the end, so callers get the
		// original exception even though no throws clause is declared.
		try {
			// A directory that is already gone counts as deleted, not as an error.
			if (!directory.exists()) {
				return;
			}
					
			if (!directory.exists()) {
				throw new IllegalArgumentException(directory + " does not exist");
			}
			
			if (!directory.isDirectory()) {
				throw new IllegalArgumentException(directory + " is not a directory");
			}
			
			File[] files = directory.listFiles();
			if (files == null) {  // null if the contents could not be listed
				throw new IOException("Failed to list contents of " + directory);
			}
			
			// Only the last child failure is kept, and the loop keeps deleting the remaining
			// entries instead of stopping at the first failure.
			IOException exception = null;
			for (int i=0;i<files.length;i++) {
				File file=files[i];
				try {
					deleteFile(file);
				} catch (IOException ioe) {
					exception = ioe;
				}
			}
			
			if (null != exception) {
				throw exception;
			}
			// This runs only when every child was removed, because File.delete() cannot remove a
			// non-empty directory.
			if (!directory.delete()) {
				String message =
					"Unable to delete directory "+ directory + ".";
				throw new IOException(message);
			}
		} catch (IOException e) {
			// The returned value is never used. Writing "throw" here just tells the compiler that
			// this branch ends.
			throw FileUtils.<RuntimeException>sneakyThrow(e);
		}
	}
	
	/**
	 * Delete a file. If file is directory, delete its files recursively.
	 * 
	 * @param file to delete
	 * @throws IOException deletion failed
	 */
	public static void deleteFile(File file) throws IOException {
		// Subdirectories recurse through deleteDirectory, whose IOExceptions arrive unchecked.
		if (file.isDirectory()) {
			deleteDirectory(file);
		} else {
			// Unlike a missing directory, a missing plain file is reported as an error.
			if(!file.exists()) {
				throw new FileNotFoundException("File does not exist: " + file);
			}
			if (!file.delete()) {
				String message =
						"Unable to delete file: " + file;
				throw new IOException(message);
			}
		}
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast is erased at runtime, so the checked exception passes through unchanged.
		throw (T) thrown;
	}
	
}
