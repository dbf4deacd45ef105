package com.elredor.core.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Utility class for handling file system operations.
 */
public class FileSystem {
	
	/**
	 * Enumeration representing each of the storage types available on the device.
	 * Files in APP_STORAGE are meant to be read only.
	 */
	public enum StorageType {
		/** Application resource files. */
		APP_STORAGE,
		/** Internal files storage. */
	    INTERNAL_STORAGE,
	    /** External files storage. */
	    EXTERNAL_STORAGE,
	    /** Temporary files storage. */
	    TEMPORARY_STORAGE,
	    /** Documents storage. */
	    DOCUMENTS_STORAGE
	}
	
	/**
	 * The context used to access the file system.
	 */
	private Context context = null;
	/**
	 * Whether this instance has been initialized. Most of the functions
	 * called before initialization will fail.
	 */
	private boolean initialized = false;
	HashMap<String, List<String>> m_assetDirsContents = null;
	
	/**
	 * Utility function for determining the existence of the given file in
	 * APP_STORAGE.
	 * 
	 * @param filePath	The file path to be checked for existence.
	 * @return			True if the file exists in APP_STORAGE, false otherwise.
	 */
	private boolean existsInAppStorage(String filePath)
	{
		if (!initialized)
			throw new IllegalStateException("The instance has not been initialized yet.");
		boolean result = false;
		try 
		{
			filePath = fixAppStoragePath(filePath);
			File tempFile = new File(filePath);
			// With the root as working directory, the canonical form resolves "." and ".." and
			// starts with "/", which substring(1) strips because asset paths are relative to the
			// assets root. Example: "img/./a.png" becomes "img/a.png", then "/img/a.png", then
			// "img/a.png".
			filePath = tempFile.getCanonicalPath().substring(1);
		} 
		catch (IOException e) {
			// If canonicalisation fails, the lookup falls back to the path with only "/./"
			// collapsed.
			e.printStackTrace();
		}
		// Each asset directory is listed at most once per instance and then served from this map.
		// Assets are read only, so a cached listing does not go stale.
		if (m_assetDirsContents == null)
			m_assetDirsContents = new HashMap<String, List<String>>();
		File tempFile = new File(filePath);
		String parentDir = tempFile.getParent();
		// A bare file name has no parent, so the assets root is listed under the key "".
		if (parentDir == null)
			parentDir = "";
		if (!m_assetDirsContents.containsKey(parentDir))
		{
			String[] files;
			try 
			{
				// If the listing throws, nothing is cached, so a later call for the same directory
				// retries it.
				files = context.getAssets().list(parentDir);
				m_assetDirsContents.put(parentDir, Arrays.asList(files));
			}
			catch (IOException e) { return result; }
		}
		List<String> files = m_assetDirsContents.get(parentDir);
		String fileName = tempFile.getName();
		for (String file : files)
		{
			// The name must match in case too, as opening the asset does: "A.PNG" is not "a.png".
			if (fileName.equals(file))
			{
				result = true;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Utility function for determining the existence of the given file in any of
	 * the other storages of the device.
	 * 
	 * @param storage	The storage to be used in order to determine file existence.
	 * @param filePath	The file path to check for existence.
	 * @return			True if the file exists, false otherwise.
	 */
	private boolean existsInStorage(StorageType storage, String filePath)
	{
		if (!initialized)
			throw new IllegalStateException("The instance has not been initialized yet.");
		String storagePath = getAbsolutePathForStorageType(storage);
		File file = new File(storagePath, filePath);
		return file.exists();
	}
	
	/**
	 * Extracts the file name and extension part from the given URL.
	 * 
	 * @param	urlString The URL string to be parsed.
	 * @return	The file name and extension part from the given URL string, 
	 * 			that is, everything to the right side of the last "/".
	 */
	public static String extractFileNameAndExtensionFromURL(String urlString)
	{
		// Without any "/", lastIndexOf gives -1, so the whole string is returned. A trailing "/"
		// gives "". Example: "a/b/c.png" gives "c.png".
		return urlString.substring(urlString.lastIndexOf("/")+1);
	}
	
	/**
	 * Checks the availability of the given storage, and optionally, whether it is also writable.
	 * 
	 * @param type 			The storage to be checked for availability.
	 * @param checkWritable How the storage should be checked for availability.
	 * @return				Whether the given storage is available or not (writable if checked).
	 */
	public static boolean isStorageAvailable(StorageType type, boolean checkWritable)
	{
	    boolean result;
	    switch(type)
	    {
	        case DOCUMENTS_STORAGE:
	        case EXTERNAL_STORAGE:
	            String externalStorageState = Environment.getExternalStorageState();
	            if (Environment.MEDIA_MOUNTED.equals(externalStorageState))
	            	result = true;
	            else 
	            {
	                // A storage that is not mounted counts as available only when it is mounted
	                // read only and writability was not asked for.
	                if (checkWritable || !Environment.MEDIA_MOUNTED_READ_ONLY.equals(externalStorageState))
	                    result = false;
	                // This storage is not usable at all.
	                else
	                    result = true;
	                    // This storage is available, but read only.
	            }
	            break;
	        case APP_STORAGE:
	        case INTERNAL_STORAGE:
	            result = true;
	            // App and internal storage are always available.
	            break;
	        case TEMPORARY_STORAGE:
	        default:
	            // Temporary storage is not reported as available.
	            result = false;
	            break;
	    }
	    return result;
	}
	
	/**
	 * Loads the content of the given filePath from the app storage.
	 * 
	 * @param filePath	The filePath to be loaded from the app storage.
	 * @return			The byte array representation of the contents of the given file.
	 */
	private byte[] loadFileFromAppStorage(String filePath)
	{
		if (!initialized)
			throw new IllegalStateException("The instance has not been initialized yet.");
		byte[] result = null;
		try 
		{
			filePath = fixAppStoragePath(filePath);
			File tempFile = new File(filePath);
			// Same normalisation as in existsInAppStorage: "/./" collapsed, "." and ".." resolved,
			// leading "/" dropped.
			filePath = tempFile.getCanonicalPath().substring(1);
		} 
		catch (IOException e) {
			e.printStackTrace();
		}
		try {
			// An asset that cannot be opened or read gives null instead of an exception.
			InputStream stream = context.getAssets().open(filePath);
			result = InputStreamUtils.loadDataFromInputStream(stream);
		}
		catch(IOException e) {}
		return result;
	}
	
	/**
	 * Loads the content of the given filePath from the given uncompressed storage.
	 * This function assumes the filePath refers to an uncompressed storage.
	 * 
	 * @param storage	The storage use in attempt to load the file contents.
	 * @param filePath	The filePath to be loaded.
	 * @return			The byte array representation of the contents of the given file.
	 */
	private byte[] loadFileFromStorage(StorageType storage, String filePath)
	{
		if (!initialized)
			throw new IllegalStateException("The instance has not been initialized yet.");
		byte[] result = null;
		String storagePath = getAbsolutePathForStorageType(storage);
		try 
		{
			File file = new File(storagePath, filePath);
			InputStream fileInputStream = new FileInputStream(file);
			result = InputStreamUtils.loadDataFromInputStream(fileInputStream);
		}
		catch (IOException e) {}
		return result; 
	}
	
	/**
	 * Saves the given string to the given file path.
	 * 
	 * @param data			The string to be saved.
	 * @param filePath		The file path to be saved to.
	 * @throws IOException	If there is a problem when saving the file.
	 */
	public static void saveStringToFile(String data, String filePath) throws IOException
	{
		// getBytes() uses the platform default charset. The path is used as given, not relative to
		// any storage.
		FileOutputStream fileOS = new FileOutputStream(filePath);
		try {
			fileOS.write(data.getBytes());
		}
		finally {
			fileOS.close();
		}
	}
	
	/**
	 * Finds the entry in the StorageType enumeration corresponding to the given index.
	 * 
	 * @param index The index in the enumeration to return.
	 * @return		The corresponding value contained by the enumeration.
	 */
	public static StorageType storageType(int index)
	{
		// The index is the enum ordinal, so reordering the StorageType constants changes what
		// every caller's index means. An index outside 0..4 throws ArrayIndexOutOfBoundsException.
		return StorageType.values()[index];
	}
	
	/**
	 * Creates the directory path specified in this File.
	 * 
	 * @param storage		The type of storage in which the directories should be created.
	 * @param directoryPath	The string representing the directory path to create.
	 * @return 				True on success or false on failure.
	 */
	public boolean createDirectory(StorageType storage, String directoryPath)
	{
		if (!initialized)
			throw new IllegalStateException("The instance has not been initialized yet.");
		boolean result = false;
    	String filesPath = getAbsolutePathForStorageType(storage);
		try
        {
        	File file = new File(filesPath, directoryPath);
            // An existing directory also returns false, so false does not only mean that creation
            // failed. mkdirs creates any missing parents too.
            if (!file.exists())
            	result = file.mkdirs();
        }
		catch (Exception e) 
		{
			result = false;
		}
		return result;
	}

	/**
	 * Finalizes the use of this class. If the instance is not initialized this
	 * will throw an IllegalStateException.
	 */
	public void end()
	{
		if (!initialized)
			throw new IllegalStateException("Trying to end a non initialized " + getClass().getName() +
					" instance.");
		// Clearing the state lets init be called again on this instance.
		this.context = null;
		this.initialized = false;
	}
	
	/**
	 * Checks the filePath existance at the specified storage.
	 * If the instance is not initialized this will throw an IllegalStateException.
	 * 
	 * @param storage	The storage to be used for checking file existence.
	 * @param filePath	The file path to be checked.
	 * @return			True if the file exists, false otherwise.
	 */
	public boolean exists(StorageType storage, String filePath)
	{
		if (!initialized)
			throw new IllegalStateException("The instance has not been initialized yet.");
		boolean result = false;
		switch (storage) 
		{
			case APP_STORAGE:
				result = existsInAppStorage(filePath);
				break;
			case INTERNAL_STORAGE:
			case EXTERNAL_STORAGE:
			case DOCUMENTS_STORAGE:
			case TEMPORARY_STORAGE:
				result = existsInStorage(storage, filePath);
				break;
			// This is reached only if a StorageType constant is added without a case above.
			default:
				 Log.log(Log.LogLevel.IDTK_LOG_ERROR, 
						 "Checking file existence for unknown storage type. File:" + 
						 filePath + ". Storage: " + storage.toString());
				 break;
		}
		return result;
	}
	
	/**
	 * Collapses the "/./" segments of the given asset path.
	 * 
	 * @param filePath	The asset path to be fixed.
	 * @return			The fixed asset path.
	 */
	public String fixAppStoragePath(String filePath)
	{
		// Only "/./" inside the path is collapsed; a leading "./" or a trailing "/." is left as
		// is. Example: "a/./b" becomes "a/b".
		return filePath.replace("/./", "/");
	}
	
	/**
	 * Retrieves the absolute path of the given storage type.
	 * If the instance is not initialized this will throw an IllegalStateException.
	 * 
	 * @param storageType	The storage type to retrieve the absolute path for.
	 * @return				The absolute path of the given storage type or an empty
	 * 						String if the storage type is unknown.
	 */
	public String getAbsolutePathForStorageType(StorageType storageType)
	{
		if (!initialized)
			throw new IllegalStateException("The instance has not been initialized yet.");
		String result = "";
		switch (storageType) 
		{
			case APP_STORAGE:
				result = "";
				break;
			case INTERNAL_STORAGE:
			case TEMPORARY_STORAGE:
				// Temporary storage shares the internal files directory.
				result = context.getFilesDir().getAbsolutePath();
				break;
			case EXTERNAL_STORAGE:
			case DOCUMENTS_STORAGE:
				// Documents storage shares the external storage root.
				result = Environment.getExternalStorageDirectory().getAbsolutePath();
				break;
			default:
				break;
		}
		return result;
	}
	
	/**
	 * Retrieves the file size of the file pointed by the given filePath.
	 * If the instance is not initialized this will throw an IllegalStateException.
	 * 
	 * @param storage	The storage in which the file resides.
	 * @param filePath	The file path which size will be obtained.
	 * @return			The file size or 0 in case of an error.
	 */
	public long getFileSize(StorageType storage, String filePath)
	{
		if (!initialized)
			throw new IllegalStateException("The instance has not been initialized yet.");
		long result = 0;
		String storagePath = getAbsolutePathForStorageType(storage);
		try 
		{
			if (storage == StorageType.APP_STORAGE)
			{
				// An asset is no file on disk: a stream just opened on it has all of it available.
				InputStream stream = context.getAssets().open(fixAppStoragePath(filePath));
				result = stream.available();
				stream.close();
				return result;
			}
			File file = new File(storagePath, filePath);
			// length() is also 0 for a missing file, so 0 covers empty, missing and failed lookups
			// alike.
			result = file.length();
		}
		catch (Exception e) {}
		return result; 
	}
	
	/**
	 * Initializes the File instance with the given instance of Context.
	 * If the instance is already has been initialized this will throw an
	 * IllegalStateException.
	 * 
	 * @param context	The context used to access the file storage.
	 */
	public void init(Context context)
	{
		// init may be called only once until end() resets the instance.
		if (this.initialized)
			throw new IllegalStateException("Trying to initialize an already initialized " + getClass().getName() +
					" instance.");
		if (context == null)
			throw new NullPointerException("The given context cannot be null.");
		this.context = context;
		this.initialized = true;
	}
	
	/**
	 * Checks the filePath state at the specified storage.
	 * If the instance is not initialized this will throw an IllegalStateException.
	 * 
	 * @param storage			The storage used to check the filePath.
	 * @param filePath			The file path to be checked.
	 * @param checkIsFilePath	Whether to check for a file or directory.
	 * @return					True if the filePath exists and matches the state
	 * 							being checked; False otherwise.
	 */
	public boolean is(StorageType storage, String filePath, boolean checkIsFilePath)
	{
		if (!initialized)
			throw new IllegalStateException("The instance has not been initialized yet.");
		boolean result = false;
		if (storage == StorageType.APP_STORAGE)
		{
			filePath = fixAppStoragePath(filePath);
			if (existsInAppStorage(filePath))
			{
				try 
				{
					// An existing asset that opens is a file. The stream is only used for this
					// test, and closed at once.
					context.getAssets().open(filePath).close();
					result = checkIsFilePath;
				} 
				catch (IOException e) 
				{
					// An existing asset that cannot be opened is a folder, so it
					// only matches when checking for a directory.
					result = !checkIsFilePath;
				}
			}
		}
		else
		{
			File file = new File(getAbsolutePathForStorageType(storage), filePath);
			if (checkIsFilePath)
				result = file.isFile();
			else
				result = file.isDirectory();
		}
		return result;
	}
	
	/**Returns true if path is a folder
	* @param storage The storage type where the asset will be checked. 
	* @param filePath the file path to check
	* @return true if the file name provided is a folder
	*/
	public boolean isDirectory(StorageType storage, String filePath)
	{
		if (!initialized) throw new IllegalStateException("The instance has not been initialized yet.");
		return is(storage, filePath, false);
	}
	
	/**
	 * Returns true if the given file path points to a file.
	 * If the instance is not initialized this will throw an IllegalStateException.
	 * 
	 * @param storage	The storage used for checking file path state.
	 * @param filePath	The file path to be checked.
	 * @return			True if the file path is a file, false otherwise.
	 */
	public boolean isFile(StorageType storage, String filePath)
	{
		if (!initialized)
			throw new IllegalStateException("The instance has not been initialized yet.");
		return is(storage, filePath, true);
	}
	
	/**
	 * Checks whether this instance has been initialized or not.
	 * 
	 * @return True if the instance has been initialized, false otherwise.
	 */
	public boolean isInitialized()
	{
	    return initialized;
	}
	
	/**
	 * Returns a list of the contents inside the given directory path in the specified storage.
	 * If the instance is not initialized this will throw an IllegalStateException.
	 * 
	 * @param storage			The storage to be used for obtaining the directory contents.
	 * @param directoryPath		The directory which contents will be listed.
	 * @param regExp			The regular expression to be used for filtering the listed contents.
	 * @param excludeDirectories  Whether to exclude directories from the directory listing or not.
	 * @param excludeFiles 	 	  Whether to exclude files from the directory listing or not.
	 * @param returnAbsolutePath  Whether to return the absolute paths of the contents or the relative ones.
	 * @return					  The contents of the given directory in the given storage or the assets directory.
	 * 			
	 */
	public String[] listContentsOfDirectory(StorageType storage, String directoryPath, String regExp,
			boolean excludeDirectories, boolean excludeFiles, boolean returnAbsolutePath)
	{
		if (!initialized)
			throw new IllegalStateException("The instance has not been initialized yet.");
		String[] result = null;
		if (storage == StorageType.APP_STORAGE)
		{
			try 
			{
				directoryPath = fixAppStoragePath(directoryPath);
				String[] fileList = context.getAssets().list(directoryPath);
				ArrayList<String> acceptedFiles = new ArrayList<String>();
				for (int i = 0; i < fileList.length; ++i)
				{
					// Check if we should filter this element.
					if (regExp.equalsIgnoreCase("") || fileList[i].matches(regExp))
					{
						try
						{
							// The asset manager lists directories but cannot open them. A
							// successful open marks a file, and FileNotFoundException marks a
							// directory. Any other IOException reaches the outer catch and leaves
							// the result null.
							context.getAssets().open(directoryPath + File.separator + fileList[i]).close();
							// This is a file, so...
							if (!excludeFiles)
							{
								if (returnAbsolutePath)
									acceptedFiles.add(directoryPath + File.separator + fileList[i]); 
								else
									acceptedFiles.add(fileList[i]);
							}
								
						}
						catch (FileNotFoundException e) 
						{ 
							if (!excludeDirectories)
							{
								// This is a directory, so...
								if (returnAbsolutePath)
									acceptedFiles.add(directoryPath + File.separator + fileList[i]); 
								else
									acceptedFiles.add(fileList[i]);
							}
						}
					}
				}
				// An IOException from the outer list call skips this assignment, so callers must
				// tell a null result apart from an empty array.
				result = acceptedFiles.toArray(new String[acceptedFiles.size()]);
			} 
			catch (IOException e) {}
		}
		else
		{
			ArrayList<String> filteredList = new ArrayList<String>();
			File directory = new File(getAbsolutePathForStorageType(storage), directoryPath);
			
			FileFilter fileFilter = new FileFilter() 
			{  
			    public boolean accept(File file) 
			    {  
			        return file.isFile();  
			    }  
			};
			
			FileFilter directoryFilter = new FileFilter() 
			{  
			    public boolean accept(File file) 
			    {  
			        return file.isDirectory();  
			    }  
			};
			
			// Here a name must match the whole pattern. Unlike the asset branch, an empty pattern
			// gets no match-all treatment.
			FilenameFilter filter = new FilenameFilter() 
			{  
			    public boolean accept(File dir, String name) 
			    {  
			        return name.matches(regExp);  
			    }  
			}; 
			
			// When both exclude flags are set, excludeDirectories wins and only files are
			// returned.
			if (excludeDirectories)
			{
				File[] fileList = directory.listFiles(fileFilter);
				// listFiles returns null when the directory is missing or is not a directory. That
				// case yields an empty array rather than null.
				if (fileList != null)
				{
					for (int i = 0; i < fileList.length; ++i)
					{
						if (fileList[i].getName().matches(regExp))
							filteredList.add(fileList[i].getName());
					}
				}
			}
			else if (excludeFiles)
			{
				File[] fileList = directory.listFiles(directoryFilter);
				if (fileList != null)
				{
					for (int i = 0; i < fileList.length; ++i)
					{
						if (fileList[i].getName().matches(regExp))
							filteredList.add(fileList[i].getName());
					}
				}
			}
			else
			{
				String[] fileList = directory.list(filter);
				if (fileList != null)
				{
					for (int i = 0; i < fileList.length; ++i)
					{
						if (fileList[i].matches(regExp))
							filteredList.add(fileList[i]);
					}
				}
			}
			result = filteredList.toArray(new String[filteredList.size()]);
		}
		return result;
	}
	
	/**
	 * Adds the contents of the given directory and its subdirectories to the given list.
	 * If the instance is not initialized this will throw an IllegalStateException.
	 */
	public void listContentsOfDirectoryRecursive(ArrayList<String> currentList, StorageType storage,
			String directoryPath, String regExp, boolean excludeDirectories, boolean excludeFiles,
			boolean returnAbsolutePath)
	{
		if (!initialized)
			throw new IllegalStateException("The instance has not been initialized yet.");
		if (storage == StorageType.APP_STORAGE)
		{
			try 
			{
				directoryPath = fixAppStoragePath(directoryPath);
				String[] fileList = context.getAssets().list(directoryPath);
				for (int i = 0; i < fileList.length; ++i)
				{
					// Check if we should filter this element.
					if (regExp.equalsIgnoreCase("") || fileList[i].matches(regExp))
					{
						try
						{
							context.getAssets().open(directoryPath + File.separator + fileList[i]).close();
							// This is a file, so...
							if (!excludeFiles)
							{
								if (returnAbsolutePath)
									currentList.add(directoryPath + File.separator + fileList[i]); 
								else
									currentList.add(fileList[i]);
							}
								
						}
						catch (FileNotFoundException e) 
						{ 
							// This is a directory, so...
							if (!excludeDirectories)
							{
								if (returnAbsolutePath)
									currentList.add(directoryPath + File.separator + fileList[i]); 
								else
									currentList.add(fileList[i]);
							}
							// This descends into every matching asset subdirectory even when
							// excludeDirectories is set; only the directory entry itself is left
							// out. A subdirectory whose name fails the pattern is never entered.
							listContentsOfDirectoryRecursive(currentList, storage, 
									directoryPath + File.separator + fileList[i], regExp, 
									excludeDirectories, excludeFiles, returnAbsolutePath);
						}
					}
				}
			} 
			catch (IOException e) {}
		}
		else
		{
			FilenameFilter filter = new FilenameFilter() 
			{  
			    public boolean accept(File dir, String name) 
			    {  
			        return name.matches(regExp);  
			    }  
			};
			
			File directory = new File(getAbsolutePathForStorageType(storage), directoryPath);
			String[] fileList = directory.list(filter);
			if (fileList != null)
			{
				for (int i = 0; i < fileList.length; ++i)
				{
					if (fileList[i].matches(regExp))
					{
						File currentElement = new File(directory, fileList[i]);
						if (currentElement.isDirectory() && 
							!excludeDirectories)
						{
							currentList.add(currentElement.getAbsolutePath());
							listContentsOfDirectoryRecursive(currentList, storage, 
									directoryPath + File.separator + fileList[i], regExp, 
									excludeDirectories, excludeFiles, returnAbsolutePath);
						}
						else if (currentElement.isFile() &&
								!excludeFiles)
							currentList.add(currentElement.getAbsolutePath());
					}
				}
			}
		}
	}
	
	/**
	 * Read the contents of the given filePath from the given storage.
	 * If the instance is not initialized this will throw an IllegalStateException.
	 * 
	 * @param storage	The storage use in attempt to load the file contents.
	 * @param filePath	The filePath to be loaded.
	 * @return			The byte array representation of the contents of the given file, null otherwise.
	 */
	public byte[] loadFile(StorageType storage, String filePath)
	{
		if (!initialized)
			throw new IllegalStateException("The instance has not been initialized yet.");
		byte[] result = null;
		switch (storage) 
		{
			case APP_STORAGE:
				result = loadFileFromAppStorage(filePath);
				break;
			case INTERNAL_STORAGE:
				result = loadFileFromStorage(StorageType.INTERNAL_STORAGE, filePath);
				break;
			case EXTERNAL_STORAGE:
			case DOCUMENTS_STORAGE:
				// Documents are read from the external storage root, the same as EXTERNAL_STORAGE.
				result = loadFileFromStorage(StorageType.EXTERNAL_STORAGE, filePath);
				break;
			// TEMPORARY_STORAGE reaches this branch and returns null.
			default:
				break;
		}
		return result;
	}
	
	/**
	 * Saves the given system path with the given data.
	 * If the instance is not initialized this will throw an IllegalStateException.
	 * 
	 * @param storage		The storage where the data will be written.
	 * @param filePath		The storage relative filePath path where the data will be saved.
	 * @param data 			The data to be written to the file.
	 * @throws IOException	If there is a problem when saving the file.
	 */
	public void saveFile(StorageType storage, String filePath, byte[] data) throws IOException
	{
		if (!initialized)
			throw new IllegalStateException("The instance has not been initialized yet.");
		FileOutputStream fos = null;
		// APP_STORAGE is read only. It is rejected before any directory is created.
		if (storage == StorageType.APP_STORAGE)
			throw new IllegalArgumentException("Trying to store the '" + filePath + 
					"' path to the APP_STORAGE.");
		String storagePath = getAbsolutePathForStorageType(storage);
		// This File only splits off the parent of the relative path. Example: "saves/slot1.dat"
		// creates "saves" under the storage root first. The createDirectory result is ignored
		// because an existing directory also returns false.
		File fileToSave = new File(filePath);
		if (fileToSave.getParent() != null && fileToSave.getParent().length() > 0)
			createDirectory(storage, fileToSave.getParent());

		try    
        {  
			// Passing false truncates an existing file rather than appending to it.
			fos = new FileOutputStream(storagePath + File.separator + filePath, false);
        	fos.write(data);	
        }	
        catch (IOException e)   
        {   
        	throw e;
        }  		
        finally
        {   
        	// Flushing and closing in finally releases the stream even when the write throws.
        	if (fos!=null)
        	{
	        	fos.flush();
	            fos.close();  
        	}
        }
	}
	
	/**
	 * Sets the Context instance used by this class.
	 * If the instance is not initialized this will throw an IllegalStateException.
	 * 
	 * @param context	The new Context instance for this instance.
	 */
	public void setContext(Context context)
	{
		if (!initialized)
			throw new IllegalStateException("The instance has not been initialized yet.");
		if (context == null)
			throw new NullPointerException("The given context cannot be null.");
		// This replaces the context without resetting initialization, and only on an initialized
		// instance.
		this.context = context;
	}
}
