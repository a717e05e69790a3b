/*
 * Holds a fixed pool of event slots, built by init, as one process-wide priority queue guarded by
 * a single lock; init must run before any other static method. push fills the next free slot and
 * stamps it with a rising sequence number. pop takes the highest priority value, oldest first on
 * ties, and copies it into one shared object. Removals swap matches to the end, so live events
 * always fill indexes 0 to N-1.
 */
package game.loop;

public class EventQueue
{
  // --------------------------------------------------------
  int type, priority, arg1, arg2;
  long timestamp;
  Object data;

  // --------------------------------------------------------
  public EventQueue(int type, int arg1, int arg2, Object data, int priority)
  {
    // Each instance is a reusable slot, so init builds every slot up front and push never
    // allocates.
    this.set(type, arg1, arg2, data, priority);
  }

  // --------------------------------------------------------
  public final void set(int type, int arg1, int arg2, Object data, int priority)
  {
    this.type = type;
    this.arg1 = arg1;
    this.arg2 = arg2;
    this.data = data;
    this.priority = priority;
    // The time stamp is taken on every set, so the copy made by pop carries the time of the pop,
    // not of the push.
    this.timestamp = System.currentTimeMillis();
  }

  // --------------------------------------------------------
  public final void clear()
  {
    // Type -1 marks a free slot, and dropping data here lets clearAll release the payloads held by
    // the pool.
    type = -1;
    arg1 = -1;
    arg2 = -1;
    data = null;
    priority = -1;
    timestamp = 0;
  }

  // --------------------------------------------------------
  private static boolean cmp(int i, int j)
  {
    // True when event j should leave before event i: a higher priority value wins, and on equal
    // priority the smaller sequence number, the older push, wins.
    return
      (events[i].priority < events[j].priority) ||
      ((events[i].priority == events[j].priority) && (seq[i] > seq[j]))
    ;
  }

  private static void swap(int i, int j)
  {
    // The sequence number moves with its event, so swaps keep first-in-first-out order among equal
    // priorities.
    EventQueue e = events[i];
    events[i] = events[j];
    events[j] = e;

    int s = seq[i];
    seq[i] = seq[j];
    seq[j] = s;
  }

  // --------------------------------------------------------
  private static EventQueue events[];
  private static EventQueue popped;
  /**
   * N counts the live events, and ctr is the last sequence number handed out, reset only by
   * clearAll.
   */
  private static int N;
  private static int seq[];
  private static int ctr;

  private final static Object lock = new Object();

  // --------------------------------------------------------
  public static final void init(int size)
  {
    synchronized(lock)
    {
      events = new EventQueue[size];

      for (int i = 0; i < size; i++) events[i] = new EventQueue(-1, -1, -1, null, -1);
      popped = new EventQueue(-1, -1, -1, null, -1);
      N = 0;
      seq = new int[size];
      ctr = 0;
    }
  }

  public static final boolean isEmpty()
  {
    synchronized(lock)
    {
      return N == 0;
    }
  }

  public static final void push(int type, int arg1, int arg2, Object data, int priority)
  {
    synchronized(lock)
    {
      if (N >= events.length)
      {
      }

      // store event
      seq[N] = ++ctr;
      events[N++].set(type, arg1, arg2, data, priority);
    }
  }

  public static final int countType(int type)
  {
    synchronized(lock)
    {
      int count = 0;

      for (int i = 0; i < events.length; i++)
      {
        // Stopping at the first free slot is enough because live events are packed at the front.
        if (events[i].type < 0) return count;
        if (events[i].type == type) count++;
      }

      return count;
    }
  }

  public static final int countMatching(int type, int arg1, int arg2)
  {
    synchronized(lock)
    {
      int count = 0;

      for (int i = 0; i < events.length; i++)
      {
        if (events[i].type < 0) return count;
        if ((events[i].type == type) && (events[i].arg1 == arg1) && (events[i].arg2 == arg2)) count++;
      }

      return count;
    }
  }

  public static final void clearAll()
  {
    synchronized(lock)
    {
      for (int i = 0; i < events.length; i++) events[i].clear();
      popped.clear();
      N = 0;
      ctr = 0;
    }
  }

  public static final void removeType(int type)
  {
    synchronized(lock)
    {
      for (int i = 0; i < N; i++)
      {
        if (events[i].type == type)
        {
          // Example: types 2, 3, 2 with type 2 removed: slot 0 swaps with slot 2 and N becomes 2;
          // i steps back to recheck slot 0, which now holds the other type-2 event, so it swaps
          // with slot 1 and N=1 holds only the type-3 event.
          EventQueue.swap(i, N-1);
          events[N-1].type = -1;
          N--;
          i--; // check the event swapped into this slot
        }
      }
    }
  }

  public static final void removeMatching(int type, int arg1, int arg2)
  {
    synchronized(lock)
    {
      for (int i = 0; i < N; i++)
      {
        if ((events[i].type == type) && (events[i].arg1 == arg1) && (events[i].arg2 == arg2))
        {
          EventQueue.swap(i, N-1);
          events[N-1].type = -1;
          N--;
          i--; // check the event swapped into this slot
        }
      }
    }
  }

  // NOTE: must be called only if N > 0 (no emptiness check is done)
  public static final EventQueue pop()
  {
    synchronized(lock)
    {
      int min = 0;
      // Example: priorities 1, 15, 15 with sequence numbers 1, 2, 3 select index 1, the older
      // priority-15 event.
      for (int i = 1; i < N; i++) if (cmp(min, i)) min = i;

      EventQueue.swap(min, N-1);
      // The returned object is shared by all pops and overwritten by the next one.
      popped.set(events[N-1].type, events[N-1].arg1, events[N-1].arg2, events[N-1].data, events[N-1].priority);
      events[N-1].type = -1;
      N--;

      return popped;
    }
  }
}
