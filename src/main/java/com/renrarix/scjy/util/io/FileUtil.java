/*
 * File helpers that delegate to the shared IOUtil; createFile turns its checked IOException into a
 * logged error.
 */
package com.renrarix.scjy.util.io;

import java.io.File;
import java.io.IOException;

import util.base.IOUtil;

/**
 * 文件操作
 */
public class FileUtil
{
	/**
	 * 创建文件（连同上级目录），已存在则直接返回
	 */
	public static File createFile(String path)
	{
		try
		{
			return IOUtil.createFile(path);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			// On failure the caller still gets a non-null File for the path, but nothing is known
			// to exist on disk.
			return new File(path);
		}
	}

	public static void deleteFile(String path)
	{
		IOUtil.deleteFile(path);
	}

	/**
	 * 文件不存在或者长度为0
	 */
	public static boolean isEmptyFile(String path)
	{
		return IOUtil.isEmptyFile(path);
	}
}
