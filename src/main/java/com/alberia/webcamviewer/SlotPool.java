/*
 * Allocates a static array of empty Slot objects and an index array, and returns how many slots it
 * made, which equals the requested count. All the state is static, so each call replaces the
 * previous pool.
 */
package com.alberia.webcamviewer;

import java.util.Random;

public class SlotPool {
   private static Slot[] slots;
   private static int[] indexes;
   static Random random = new Random(System.currentTimeMillis());
   private static int size;
   private static int capacity;

   public static final int allocate(int bufferSize) {
      size = bufferSize;
      slots = new Slot[bufferSize];
      if (slots == null) {
         return 0;
      }

      for (int i = 0; i < bufferSize; i++) {
         slots[i] = new Slot();
         if (slots[i] == null) {
            size = i;
            break;
         }
      }

      indexes = new int[size];
      capacity = size;

      // indexes starts as the identity mapping; for example, allocate(4) fills it with 0, 1, 2, 3.
      for (int i = 0; i < size; i++) {
         indexes[i] = i;
      }

      return size;
   }
}
