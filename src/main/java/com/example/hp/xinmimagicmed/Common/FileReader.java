/*
 * Reads an asset or any input stream into a single string, and returns null when reading fails.
 */
package com.example.hp.xinmimagicmed.Common;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileReader {

	/**
	 * 从assets目录下读取文件
	 */
	public static String readFileFromAsset(Context context, String fileName) {
		try {
			InputStream in = context.getAssets().open(fileName);
			//读取文件
			String result = readFileFromInputStream(in);
			in.close();
			return result;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}


	/**
	 * 输入流转字符串
	 */
	public static String readFileFromInputStream(InputStream in) {
		InputStreamReader is = new InputStreamReader(in);
		BufferedReader br = new BufferedReader(is);
		StringBuilder result = new StringBuilder();
		String s = null;
		try {
			// readLine drops line terminators and nothing is put back, so "a\nb" comes out as
			// "ab".
			while ((s = br.readLine()) != null) {
				result.append(s);
			}
			return result.toString();
		} catch (IOException e) {
			return null;
		} finally {
			try {
				br.close();
			} catch (IOException e) {
			}
			try {
				is.close();
			} catch (IOException e) {
			}
		}
	}

}
