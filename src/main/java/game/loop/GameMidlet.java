/*
 * Runs the game's event loop on one thread: any thread posts typed events, capped per type, into
 * EventQueue, and run drains them highest priority first, hands each to handleEvent or the
 * GameScreen stack by type, then does built-in follow-up such as flushing repaints, ending timers
 * and popping screens. Between batches it turns the repaint flag and due timers and ticks into
 * events, then waits on sleepLock until the next deadline or a notify. GameScreen.enterLoop
 * re-enters run for each pushed screen, and a type-15 event ends that nested run.
 */
package game.loop;

import app.ui.Surface;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public abstract class GameMidlet extends MIDlet implements Runnable
{
  // maximum number of queued events of each type
  private final static int[] weights;
  static
  {
    // postEvent indexes this array by type, so types must lie between 0 and 255.
    weights = new int[256];
    for (int i = 0; i < 256; i++) weights[i] = 4;

    weights[1] = 1;
    weights[2] = 2;
    weights[3] = 2;
    weights[4] = 1;
    weights[5] = 1;
    weights[6] = 1;
    weights[7] = 1;

    weights[8] = 8;
    weights[9] = 8;
    weights[10] = 8;
    weights[11] = 8;
    weights[12] = 8;
    weights[13] = 8;

    weights[15] = 4;
    weights[16] = 1;
    weights[17] = 1;
    weights[18] = 1;
    weights[19] = 8;
    weights[127] = 8;
    weights[32] = 8;
    weights[33] = 8;
    weights[34] = 8;

    // The queue is sized to the sum of all caps: 256 times 4 plus the changes above, which is
    // 1040.
    int sum = 0;
    for (int i = 0; i < 256; i++) sum += weights[i];
    totalWeight = sum;
  }

  // --------------------------------------------------------
  public static final int totalWeight;
  private final static Object sleepLock = new Object();
  private final static Object timerLock = new Object();
  private final static Object displayLock = new Object();
  /**
   * Serializes handleEvent calls made while no screen is on the stack.
   */
  final static Object lockObject = new Object();
  final static int MAX_SCREENS = 16;
  /**
   * One lock per listener depth. Handlers take the lock for the current listenerCount, which runs
   * from 0 to MAX_SCREENS.
   */
  final static Object levelLocks[] = new Object[MAX_SCREENS + 1];
  final static Object listenerLock = new Object();
  static
  {
    for (int i = 0; i <= MAX_SCREENS; i++) levelLocks[i] = new Object();
  }

  static boolean destroyed = false;
  static boolean flag = false;
  /**
   * Set once the type-4 start event is handled; until then pause and destroy skip the handler.
   */
  boolean initialized = false;

  protected GameView view;
  private Surface surface;
  private boolean started, looping;

  // priority and time stamp of the event being handled
  private int currentPriority;
  private long currentTimestamp;

  private int frameCounter;
  /**
   * Sixteen timers indexed by the arg1 of type-2 events; timerDeadline holds the last firing, so
   * the next is due at deadline plus period.
   */
  private boolean[] timerActive = new boolean[16];
  private boolean[] timerRepeating = new boolean[16];
  private long[] timerPeriod = new long[16];
  private long[] timerDeadline = new long[16];
  private int[] timerArgs = new int[16]; // extra params

  private EventQueue currentEvent = null;
  /**
   * When set, the next type-2 event ends its timer even if it repeats, and resets the flag.
   */
  private boolean skipTimers = false;
  private boolean eventsEnabled;
  private boolean tickEnabled;
  private long tickInterval;
  private boolean tickScheduled;
  private long tickPeriod;
  private long tickDeadline;
  /**
   * Guarded by displayLock; set by requestRepaint and cleared only after a type-1 event is
   * flushed.
   */
  private boolean repaintPending;
  // clipping rectangle used for repaints
  int clipX, clipY, clipWidth, clipHeight;

  /**
   * Nesting depth of run, raised on entry and lowered when a run returns through case 15 or leaves
   * its loop.
   */
  private int runDepth = 0;

  private static GameMidlet instance;

  private int presentCount = 0;
  private long pollTime = 0, loopStartTime = 0;

  // variables for handling more than one event level
  GameScreen[] listeners = new GameScreen[MAX_SCREENS];
  int listenerCount = 0;

  // --------------------------------------------------------
  public GameMidlet()
  {
    // Set first because the GameView constructor reads it through getInstance.
    instance = this;

    view = new GameView();

    view.loadKeyCodes(this);

    surface = new Surface(view.getGraphics());
    surface.setColor(0x000000);
    surface.fillRect(0, 0, getCanvasWidth(), getCanvasHeight());

    // The queue must exist before startGame or a key event posts anything.
    EventQueue.init(totalWeight);
  }

  // --------------------------------------------------------
  public static final GameMidlet getInstance()
  {
    return instance;
  }

  public abstract boolean handleEvent(int type, int arg1, int arg2, Object data);

  // --------------------------------------------------------
  public final int getListenerCount() { return listenerCount; }
  final void pushListener(GameScreen screen)
  {
    if (listenerCount < MAX_SCREENS)
    {
      listeners[listenerCount] = screen;
      listenerCount++;
    }
  }
  private final void popListener()
  {
    if (listenerCount > 0)
    {
      listenerCount--;
      listeners[listenerCount] = null;
    }
  }

  // --------------------------------------------------------
  public final void run()
  {
    // A nested entry comes from GameScreen.enterLoop, so a priority-15 repaint is queued to draw
    // the new screen.
    if (++runDepth > 1)
    {
      postEvent(1, -1, -1, surface, 15);
    }

    long totalWait = Long.MAX_VALUE;
    int prevType = 16;
    long prevTime = System.currentTimeMillis();

    loopStartTime = System.currentTimeMillis();

    mainLoop:
    for (looping = true; looping; )
    {
      // While paused the loop polls every 100 ms and dispatches nothing.
      if(paused) {
          try{
              Thread.sleep(100);
          } catch(InterruptedException ex) {

          }
          continue;
      }

      while (!EventQueue.isEmpty())
      {
        if(paused) {
            continue mainLoop;
        }

        // ev is the shared object from pop; a handler that enters a nested screen loop pops again,
        // so after it returns ev holds what that nested loop left there.
        EventQueue ev = (currentEvent = EventQueue.pop());
        prevType = ev.type;
        currentPriority = ev.priority;
        currentTimestamp = ev.timestamp;

        // Key events skip every handler while events are disabled, but still reach post-handling
        // and the repaint and timer checks.
        if (!eventsEnabled && (ev.type == 8 || ev.type == 9 || ev.type == 10))
        {
          // do not call listeners, but still perform internal handling
        }
        else
        {
          // pre-handling
          if (ev.type == 1) surface.setClip(clipX, clipY, clipWidth, clipHeight);

          // call listeners
          try
          {
            // Any Throwable from a handler is caught and dropped, so post-handling still runs and
            // the loop goes on.
            if (listenerCount > 0)
            {
              // Broadcast types go to the midlet, once started, then to every screen from the
              // bottom of the stack up, each under the lock of the current depth.
              if ((ev.type == 1) || (ev.type == 3) || (ev.type == 2)
                || (ev.type == 18) || (ev.type == 19) || ev.type == 20)
              {
                if (initialized)
                {
                  // GameMidlet
                  synchronized(levelLocks[listenerCount])
                  {
                    handleEvent(ev.type, ev.arg1, ev.arg2, ev.data);
                  }
                }

                // cascade to all screens
                for (int j = 0; j < listenerCount; j++)
                {
                  synchronized(levelLocks[listenerCount])
                  {
                    listeners[j].handleEvent(ev.type, ev.arg1, ev.arg2, ev.data);
                  }
                }
              }
              else
              {
                // Types 5, 6 and 7 reach only the midlet; any other type goes to the top screen
                // alone.
                if ((ev.type == 7) || (ev.type == 5) || (ev.type == 6))
                {
                  if (initialized)
                  {
                    synchronized(levelLocks[listenerCount])
                    {
                      handleEvent(ev.type, ev.arg1, ev.arg2, ev.data);
                    }
                  }
                }
                else
                {
                  listeners[listenerCount-1].handleEvent(ev.type, ev.arg1, ev.arg2, ev.data);
                }
              }
            }
            else if ((ev.type == 4) || initialized)
            {
              // mutual exclusion for GameMidlet
              synchronized(lockObject)
              {
                // With no screens, only the type-4 start event reaches the midlet before
                // initialized is set.
                handleEvent(ev.type, ev.arg1, ev.arg2, ev.data);
              }
            }
          }
          catch(Throwable t) { }
        }

        // post-handling
        switch (ev.type)
        {
          case 1:
          {
            // Pushes the region the handlers drew inside the clip to the display.
            view.flushGraphics(clipX, clipY, clipWidth, clipHeight);
            presentCount++;

            synchronized(displayLock)
            {
              repaintPending = false;
            }

            break;
          }

          case 2:
          {
            // A one-shot timer, or any timer while skipTimers is set, is switched off and its
            // other queued firings are dropped.
            if ((skipTimers || !timerRepeating[ev.arg1]))
            {
              synchronized(timerLock)
              {
                skipTimers = false;
                timerActive[ev.arg1] = false;
              }
              EventQueue.removeMatching(2, ev.arg1, timerArgs[ev.arg1]);
            }
            break;
          }

          case 4:
          {
            // After the start handler, a type-17 event and a full repaint follow, and later events
            // reach the midlet.
            postEvent(17, -1, -1, null, 12);
            requestRepaint();
            initialized = true;
            break;
          }

          case 5:
          {
            synchronized(sleepLock)
            {
              try
              {
                // Blocks the loop thread until a notify on sleepLock, as postEvent,
                // requestRepaint, startTicks and destroyApp give.
                sleepLock.wait();
              }
              catch(InterruptedException ie)
              {
              }
            }
            break;
          }

          case 15:
          {
            // leave the nested event loop of the top screen
            if (listenerCount > 0)
            {
              // Marking the shared object -1 keeps the post-handling switch of the outer run,
              // which sees the same object, from acting on it.
              ev.type = -1;
              this.popListener();
              runDepth--;
              return;
            }
            break;
          }

          case 7:
          {
            this.looping = false;
            // Returning ends only this run; looping being false makes any outer run leave once its
            // queue is empty.
            notifyDestroyed();
            return;
          }
        }

        // Repaint requests and due timers become events after every event, so they interleave by
        // priority with a long queue.
        checkRepaint();
        pollTimers();
      }

      // loop event polling
      long curTime = System.currentTimeMillis();
      long dt = curTime - prevTime;
      prevTime = curTime;
      currentEvent = null;

      if (EventQueue.isEmpty() && tickEnabled)
      {
        // A type-16 event is posted when idle, except right after another type 16 that came less
        // than tickInterval ago.
        if (!(prevType == 16 && dt < this.tickInterval))
          postEvent(16, -1, -1, null, 1);
      }

      // Holding sleepLock from the emptiness check to the wait keeps a postEvent, which notifies
      // under the same lock, from slipping in between them.
      synchronized(sleepLock)
      {
        checkRepaint();
        totalWait = pollTimers();

        if (EventQueue.isEmpty())
        {
          try
          {
            if (tickEnabled)
            {
              if (tickInterval < totalWait) totalWait = tickInterval;
            }

            // With no timers or ticks totalWait is Long.MAX_VALUE, so the thread waits for a
            // notify; a zero or negative wait means a deadline passed and no wait happens.
            if (totalWait > 0)
            {
              sleepLock.wait(totalWait);
            }
          }
          catch (InterruptedException e) { }
        }
      }
    }

    runDepth--;
  }

  /**
   * The flag stays set until the type-1 event is flushed, and the cap of one queued type-1 event
   * keeps repeated calls from queueing more.
   */
  private void checkRepaint()
  {
    boolean draw = false;

    synchronized(displayLock)
    {
      if (repaintPending)
      {
        draw = true;
      }
    }

    if (draw)
    {
      // post new repaint request
      postEvent(1, -1, -1, surface, 15);
    }
  }

  /**
   * Posts a type-2 event per due timer and a type-3 event for a due tick, and returns the least
   * time to a deadline, zero or negative right after a firing.
   */
  private long pollTimers()
  {
    long totalWait = Long.MAX_VALUE;

    // check timers
    for (int i = 0; i < timerActive.length; i++)
    {
      if (timerActive[i])
      {
        // post event only when timer expires
        long wait = (timerDeadline[i] + timerPeriod[i]) - System.currentTimeMillis();

        if (wait <= 0)
        {
          postEvent(2, i, timerArgs[i], null, 1);

          if (timerRepeating[i])
          {
            // Java's remainder keeps the sign of the lateness, so the timer keeps its phase and
            // missed periods fold into one event: with period 100 and wait -250 the deadline
            // becomes now-50, so the next firing is due 50 ms later.
            timerDeadline[i] = System.currentTimeMillis() + (wait % timerPeriod[i]);
          }
          else
          {
            timerDeadline[i] = Long.MAX_VALUE;
          }
        }

        if (wait < totalWait) totalWait = wait;
      }
    }

    // check tick
    if (tickScheduled)
    {
      long wait = (tickDeadline + tickPeriod) - System.currentTimeMillis();

      if (wait <= 0)
      {
        postEvent(3, -1, -1, null, 1);
        // Same phase-keeping reset as for repeating timers.
        tickDeadline = System.currentTimeMillis() + (wait % tickPeriod);
      }

      if (wait < totalWait) totalWait = wait;
    }

    return totalWait;
  }

  public final void setEventsEnabled(boolean enabled)
  {
    this.eventsEnabled = enabled;
  }

  public final void startTicks(long msInterval)
  {
    if (msInterval < 0)
    {
      throw new IllegalArgumentException("Invalid TICK event interval.");
    }
    else if (msInterval == 0)
    {
      this.stopTicks();
    }
    else
    {
      tickPeriod = msInterval;
      // One period back makes the first tick due at once.
      tickDeadline = System.currentTimeMillis() - tickPeriod;
      tickScheduled = true;

      synchronized(sleepLock)
      {
        // Wakes the loop so it recomputes its sleep with the new tick.
        sleepLock.notify();
      }
    }
  }

  public final void stopTicks()
  {
    tickScheduled = false;
    // Ticks already queued are dropped too.
    EventQueue.removeType(3);
  }

  public final void postEvent(int type, int arg1, int arg2, Object data, int priority)
  {
    // The limit check and the push hold one lock, so two threads cannot both pass the check.
    synchronized(sleepLock)
    {
    // Type-2 events are capped per timer index and argument pair, other types per type; an event
    // over its cap is silently dropped.
    switch(type)
    {
      case 2:
      {
        if (EventQueue.countMatching(type, arg1, arg2) >= weights[type]) return;
        break;
      }

      default:
      {
        if (EventQueue.countType(type) >= weights[type]) return;
        break;
      }
    }

      EventQueue.push(type, arg1, arg2, data, priority);
      sleepLock.notifyAll();
    }
  }

  public final void requestRepaint()
  {
    synchronized(displayLock)
    {
      // A repaint always covers the whole canvas.
      clipX = 0; clipY = 0;
      clipWidth = getCanvasWidth();
      clipHeight = getCanvasHeight();

      repaintPending = true;
    }

    synchronized(sleepLock)
    {
      sleepLock.notify();
    }
  }

  public final int getCanvasWidth()
  {
    return view.getScreenWidth();
  }

  public final int getCanvasHeight()
  {
    return view.getScreenHeight();
  }

  public final int mapKey(int key)
  {
    return view.getGameAction(key);
  }

  protected final void startGame()
  {
    repaintPending = false;

    clipX = 0;
    clipY = 0;
    // This 1 by 1 clip lasts until the first requestRepaint, which handling the start event
    // issues.
    clipWidth = 1;
    clipHeight = 1;

    eventsEnabled = true;
    tickEnabled = false;
    tickInterval = 0;
    frameCounter = 0;
    tickScheduled = false;
    tickPeriod = 83; // ~12Hz
    tickDeadline = System.currentTimeMillis() - tickPeriod;

    postEvent(4, -1, -1, null, 15);

    // The thread starts only once, so a later startGame from resumeGame only re-queues the start
    // event.
    if (loopThread == null)
    {
      loopThread = new Thread(this);
      loopThread.start();
    }

    started = true;
  }

  private Thread loopThread;
  private boolean paused = false;

  protected final void startApp()
  {
    if (!started)
    {
      startGame();
      Display.getDisplay(this).setCurrent(view);
    }
    else
    {
      resumeGame();
    }
  }

  protected final void pauseApp()
  {
    pauseGame();
  }

  public final void pauseGame()
  {
    // Before startup completes, pausing only halts dispatch; no handler is told.
    if(!initialized) {
        //startup wasn't complete
        paused = true;
        return;
    }

    if (this.listenerCount > 0)
    {
      // The level lock keeps this direct type-5 call from running alongside a loop-thread handler,
      // and the check under it makes the call once per pause.
      synchronized(levelLocks[listenerCount])
      {
        if (!paused)
        {
          handleEvent(5, 15, -1, null);
          paused = true;
        }
        else return;
      }
    }
    else
    {
      synchronized(lockObject)
      {
        if (!paused)
        {
          handleEvent(5, 15, -1, null);
          paused = true;
        }
        else return;
      }
    }

    // clear the queue to avoid any upcoming events
    EventQueue.clearAll();
  }

  public final void resumeGame()
  {
    if (!initialized)
    {
      paused = false;
      this.startGame();
    }
    else
    {
      paused = false;
      // Resume reaches the midlet as a queued type-6 event on the loop thread, while pause is
      // called directly.
      postEvent(6, 15, -1, null, 15);
    }
  }

  protected final void destroyApp(boolean unconditional)
  {
    // The loop thread ends at its next check, and is woken for it.
    looping = false;
    synchronized(sleepLock)
    {
      sleepLock.notifyAll();
    }
    if(!initialized) {
        //startup wasn't complete
        return;
    }

    // The type-7 handler runs on the caller's thread under the current level lock, as pause does.
    if (listenerCount > 0)
    {
      synchronized(levelLocks[listenerCount])
      {
        handleEvent(7, -1, -1, null);
      }
    }
    else
    {
      synchronized(lockObject)
      {
        handleEvent(7, -1, -1, null);
      }
    }
  }
}
