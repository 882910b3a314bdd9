/*
 * Queue guarded by mLock. Producers append with addObject, which wakes waiters. Readers that find
 * the queue empty wait up to mWaitTime milliseconds once, then read whatever is there. Every read
 * also calls notifyAll.
 */
package com.zenletro.utils;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Queue class to handle the sequential data
 *
 *
 * @param <T> could be anytype
 */
public class LockLinkedList<T>
{

	/**
	 * 链表
	 */
	private LinkedList<T> mQueue = new LinkedList<T>();
	/**
	 * Queue默认长度
	 */
	private int mBufferSize = 10000;
	private Object mLock = new Object();
	private long mWaitTime;

	public LockLinkedList(int bufferSize, long waitTime)
	{
		// Capacity is never below 10000: a requested 500 becomes 10000.
		this.mBufferSize = Math.max(bufferSize, mBufferSize);
		this.mWaitTime = waitTime;
	}

	public LockLinkedList(int bufferSize)
	{
		// Integer.MAX_VALUE milliseconds is roughly 24.8 days, effectively an unbounded wait.
		this(bufferSize, Integer.MAX_VALUE);
	}

	/**
	 * 添加对象
	 *
	 * @param object
	 */
	public void addObject(T object)
	{
		synchronized (mLock)
		{
			if (this.mQueue != null)
			{
				// At capacity the whole queue is cleared, not just the oldest item, so after this
				// add the size is 1.
				if (mQueue.size() >= mBufferSize)
				{
					mQueue.clear();
				}
			}
			else
			{
				this.mQueue = new LinkedList<T>();
			}
			this.mQueue.addLast(object);
			this.mLock.notifyAll();
		}
	}

	public T getLastObject() throws Exception
	{
		synchronized (mLock)
		{
			if (this.mQueue != null)
			{
				if (this.mQueue.size() <= 0)
				{
					try
					{
						// There is a single wait, not a loop. If the queue is still empty after a
						// timeout or wakeup, removeLast throws NoSuchElementException. Note that
						// this returns the newest item.
						this.mLock.wait(this.mWaitTime);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}

				mLock.notifyAll();
				if (this.mQueue != null)
				{
					return this.mQueue.removeLast();
				}
			}
			else
			{
				return null;
			}
			return null;
		}
	}

	public boolean removeObject(T object) throws Exception
	{
		synchronized (mLock)
		{
			if (this.mQueue != null)
			{
				if (this.mQueue.size() <= 0)
				{
					try
					{
						this.mLock.wait(this.mWaitTime);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}

				mLock.notifyAll();
				if (this.mQueue != null)
				{
					// Removes by equals. Returns true when there is no list at all.
					return this.mQueue.remove(object);
				}
			}
			else
			{
				return true;
			}
			return true;
		}
	}

	public T getObjectNoRemove() throws Exception
	{
		synchronized (mLock)
		{
			if (this.mQueue != null)
			{
				if (this.mQueue.size() <= 0)
				{
					try
					{
						this.mLock.wait(this.mWaitTime);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
				mLock.notifyAll();

				if (this.mQueue != null)
				{
					// Peeks the oldest item. On an empty queue getFirst throws
					// NoSuchElementException.
					return this.mQueue.getFirst();
				}
			}
			else
			{
				return null;
			}

			return null;
		}
	}
	/**
	 * Get一个队列中的item, 当队列中item数组为空时, 等待一定的时间, 仍为空则返回null
	 *
	 * @return 队列中item 或 null
	 * @throws Exception
	 */
	public T getObject() throws Exception
	{
		synchronized (mLock)
		{
			if (this.mQueue == null)
			{
				return null;
			}

			if (this.mQueue.size() <= 0)
			{
				// Skipped for zero or negative times, since Object.wait(0) would block with no
				// timeout.
				if (this.mWaitTime > 0)
				{
					try
					{
						this.mLock.wait(this.mWaitTime);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
			}

			mLock.notifyAll();

			if (this.mQueue != null )
			{
				// Unlike the other readers, this checks size and returns null instead of throwing
				// when nothing arrived.
				if(this.mQueue.size() > 0){
					return this.mQueue.removeFirst();
				}else{
					return null;
				}
			}

			return null;
		}
	}

	public void clear()
	{
		synchronized (mLock)
		{
			if (this.mQueue != null)
			{
				this.mQueue.clear();
				mLock.notifyAll();
			}
		}

	}

	public boolean contains(T object)
	{
		synchronized (mLock)
		{
			if(this.mQueue != null){
				return this.mQueue.contains(object);
			}
		}
		return false;
	}
	
	public int size(){
		synchronized (mLock) {
			return mQueue.size();
		}
	}

	public Iterator<T> iterator() {
        return mQueue.iterator();
    }
}
