/*
 * Handles a record stored as files that share one base path and differ by extension (.dat, .ann,
 * .hea, .qrs, .xml).
 */
package com.zenletro.utils;

import java.io.File;

/**
 * Command class for tool files
 */
public class FileUtil
{
	public static boolean deleteFile(String path)
	{
		// The result reflects only the last deletion attempted, and it is false if none of the
		// files exist.
		boolean bool = false;

		File f = null;

		f = new File(path + ".dat");
		if (f.isFile() && f.exists())
		{
			bool = f.delete();
		}

		f = new File(path + ".ann");
		if (f.isFile() && f.exists())
		{
			bool = f.delete();
		}

		f = new File(path + ".hea");
		if (f.isFile() && f.exists())
		{
			bool = f.delete();
		}
		f = new File(path + ".qrs");
		if (f.isFile() && f.exists())
		{
			bool = f.delete();
		}
		f = new File(path + ".xml");
		if (f.isFile() && f.exists())
		{
			bool = f.delete();
		}

		return bool;
	}

	public static boolean isFileExist(String path)
	{
		boolean ret = true;

		File f = null;

		// Existence is judged by the .qrs file alone.
		f = new File(path + ".qrs");
		if (!f.exists())
		{
			ret = false;
		}

		return ret;
	}

	public static void creatPath(String path)
	{
		File f = new File(path);
		if (!f.exists())
		{
			// mkdirs also creates missing parent directories; its result is ignored.
			f.mkdirs();
		}
	}
}
