package com.dranodex.gifboom.util;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 *
 * Native buffer pool
 *
 */
public class NativeBufferPool {

  /**
   * Guards bufferIds in every method.
   */
  Lock lock = new ReentrantLock();
  List<Integer> bufferIds = new ArrayList<Integer>();

  /**
   * Each call adds 30 more buffers of size bytes, so two calls leave 60 ids.
   */
  public void allocate(int size) {
    lock.lock();
    try {
      for(int i=0;i < 30;i++) {
        byte[] buffer = new byte[size];
        int bufferID = NativeBuffer.store(buffer);
        bufferIds.add(bufferID);
      }
    }
    finally {
      lock.unlock();
    }
  }

  /**
   * Hands out buffers in the order they were added and returns null once the pool is empty. A
   * polled buffer is a copy, so its native memory is released here and its id leaves the list.
   */
  public byte[] poll() {
    byte[] result = null;
    lock.lock();
    try {
      if (bufferIds.size() == 0) {
        return null;
      }
      int bufferID = bufferIds.remove(0);
      result = NativeBuffer.load(bufferID);
      NativeBuffer.release(bufferID);
    }
    finally {
      lock.unlock();
    }
    return result;
  }

  public void freeAll() {
    try {
      lock.lock();
      for(Integer bufferID : bufferIds) {
        NativeBuffer.release(bufferID);
      }
      bufferIds.clear();
    }
    finally {
      lock.unlock();
    }
  }
}
