/*
 * Pool of reusable objects. The constructor fills it with size instances from the subclass;
 * acquireObject hands out the last one, or null when empty.
 */
package com.zenletro.base;

import java.util.Vector;

public abstract class ObjectPool<T> {

    private Vector<T> mObjects;
    private int mSize;

    protected ObjectPool(int size) {
        mSize = size;
        mObjects = new Vector<>(size);
        // createBaseObject runs inside this constructor, so subclass field initializers have not
        // run yet when it is called.
        for (int i = 0; i < mSize; i++) {
            mObjects.add(createBaseObject());
        }
    }

    public T acquireObject() {
        if (mObjects.size() > 0) {
            T object = mObjects.lastElement();
            mObjects.remove(object);
            return object;
        }
        return null;
    }

    public void releaseObject(T object) {
        // Equality decides duplicates; an object that never came from the pool is still added, so
        // the pool can grow past size.
        if (!mObjects.contains(object)) {
            mObjects.add(object);
        }
    }

    protected abstract T createBaseObject();
}
