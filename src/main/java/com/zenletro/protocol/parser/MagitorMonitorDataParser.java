/*
 * Decodes device packets into a reused ECGBlock. Bytes 2–5 are read as unsigned battery level and
 * x, y, z acceleration, bytes 6–7 as a signed little-endian 16-bit first sample, and each later
 * byte as a signed delta added to the previous sample. A 57-byte packet fills one 50-sample block
 * at once. A 40-byte packet yields 33 samples that are appended to a static buffer shared by all
 * instances, and a block is returned only when that buffer reaches 50; otherwise the method
 * returns null.
 */
package com.zenletro.protocol.parser;

import com.zenletro.model.ECGBlock;
import com.orhanobut.logger.Logger;

public class MagitorMonitorDataParser
{
	private ECGBlock mECGBlock = new ECGBlock();

	private int[] signal = new int[4];
	private int[] ecgblock = new int[50];

	private static int BLOCKSIZE = 50;
	private static int[] buffer = new int[BLOCKSIZE];
	private static int BUF_LEN = 100;
	private static int[] _ecgBuf = new int[BLOCKSIZE];
	private static int _pos_write;
	private static int flag;

	private static int smp1;
	private static int smp2;

	private int seqid;

	private byte[] ecgdata;

	public ECGBlock BlueDataParser(byte[] data)
	{
		int i;
		ecgdata = data;

		if (ecgdata != null && ecgdata.length == 57)
		{
			// Unsigned little-endian 16-bit id, because & binds tighter than |: bytes 0x34, 0x12
			// give 0x1234.
			seqid = (((int) ecgdata[0] & 0xFF) | ((int) ecgdata[1] << 8) & 0xFF00);
			mECGBlock.setSeqID(seqid);

			for (i = 2; i <= 5; i++)
			{
				signal[i - 2] = 0x000000FF & ((int) ecgdata[i]);
			}

			mECGBlock.setBatlevel(signal[0]);
			mECGBlock.setAccx(signal[1]);
			mECGBlock.setAccy(signal[2]);
			mECGBlock.setAccz(signal[3]);

			// first sample is an absolute signed 16-bit value, the rest are deltas
			ecgblock[0] = (short) (((int) ecgdata[6] & 0xFF) | ((int) ecgdata[7] & 0xFF) << 8);
			for (i = 8; i < ecgdata.length; i++)
			{
				// For i from 8 to 56 this fills indices 1..49, giving 50 samples. Deltas are
				// signed, so a previous sample of 1000 and the byte 0xFE (-2) give 998.
				ecgblock[i - 7] = ((int) ecgdata[i]) + ecgblock[i - 8];
			}
			mECGBlock.setECG(ecgblock);

			return mECGBlock;
		}
		else if (ecgdata != null && ecgdata.length == 40)
		{
			for (i = 2; i <= 5; i++)
			{
				signal[i - 2] = 0x000000FF & ((int) ecgdata[i]);
			}
			mECGBlock.setBatlevel(signal[0]);
			mECGBlock.setAccx(signal[1]);
			mECGBlock.setAccy(signal[2]);
			mECGBlock.setAccz(signal[3]);

			buffer[0] = (short) (((int) ecgdata[6] & 0xFF) | ((int) ecgdata[7] & 0xFF) << 8);
			for (i = 8; i < ecgdata.length; i++)
			{
				// For i from 8 to 39 this fills indices 1..32, so only the first 33 slots of the
				// 50-slot buffer are used.
				buffer[i - 7] = ((int) ecgdata[i]) + buffer[i - 8];
			}

			// collect samples until a full block is available
			for (i = 0; i < 33; i++)
			{
				_ecgBuf[_pos_write] = buffer[i];
				// Each packet adds 33 samples, so a block completes at most once per packet. The
				// first packet fills positions 0..32, the second reaches 49 at i=16, and its last
				// 16 samples restart at 0.
				if ((_pos_write % BLOCKSIZE) == BLOCKSIZE - 1)
				{
					Logger.i("pos "+_pos_write+ " i "+i );
					for (int j = 0; j <= _pos_write; j++)
					{
						ecgblock[j] = _ecgBuf[j];
					}

					// In this path seqid is not read from the packet. It counts completed blocks,
					// and the block gets the value before the increment.
					mECGBlock.setSeqID(seqid++);
					mECGBlock.setECG(ecgblock);
					_pos_write = 0;
					flag = 1;
				}
				else
				{
					_pos_write++;
				}
			}

			if (flag == 1)
			{
				flag = 0;

				return mECGBlock;
			}
		}

		return null;
	}
}
