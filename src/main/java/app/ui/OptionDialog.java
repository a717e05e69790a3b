/*
 * Shows a native Form holding one TextField and one command per option, and blocks the calling
 * thread until a command is chosen. showWithOptions builds the Commands, starts a PromptFormTask
 * thread that builds and displays the form, then waits on a private lock. commandAction records
 * which command was picked and the field's text, then notifies the lock. Once woken, the caller
 * restores the previous Displayable and gets back the chosen index, while the entered text stays
 * in result.
 */
package app.ui;

import game.loop.GameMidlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

/**
 * Displays a modal native text input.
 * Used by TextInput class.
 */
class OptionDialog implements CommandListener
{
   /**
    * Indexed like the options array, so a command's position is the index that showWithOptions
    * returns.
    */
   private Command[] commands;
   private int selectedIndex;
   private final TextInput owner;
    
   private void setSelectedIndex(int value)
   {
      selectedIndex = value;
   }
   
   private int getSelectedIndex()
   {
      return selectedIndex;
   }
    
   /**
    * Points back at this instance; PromptFormTask registers it as the form's command listener.
    */
   OptionDialog commandListener;
   private Object lock;
   
   private String label;
   private String message;
   private int inputMode;
   private int maxLength;
    
   /**
    * Set only when a chosen command matches one in commands; it holds the field's text at that
    * moment.
    */
   public String result;
   /**
    * Assigned by PromptFormTask when it builds the form, and read by commandAction.
    */
   TextField textField;

   public OptionDialog(TextInput input, int inputMode, int maxLength)
   {
      owner = input;
      commandListener = this;
      lock = new Object();
      
      this.inputMode = inputMode;
      this.maxLength = maxLength;
   }
   
   public final int show(String label, String message)
   {
      // "Ok" is index 0 and "Cancel" is index 1; TextInput applies the text only when 0 comes
      // back.
      return showWithOptions(label, message, new String[] { "Ok", "Cancel" });
   }
    
   public final int showWithOptions(String label, String message, String[] options)
   {
      commands = new Command[options.length];
      for (int i = 0; i < options.length; i++)
         commands[i] = new Command(options[i], Command.SCREEN, 1);
      
      // This default is returned unless commandAction overwrites it, and with the two default
      // options it means Cancel.
      setSelectedIndex(1);
      
      Display display = Display.getDisplay(GameMidlet.getInstance());
      Displayable old;
      
      // The screen that was current before the dialog is kept so it can be restored after the
      // wait.
      System.out.println("old=" + (old = display.getCurrent()));
      
      this.label = label;
      this.message = message;
      
      (new Thread(new PromptFormTask(this, options))).start();
      
      // Wait until a command is chosen on the form
      synchronized (lock)
      {
         try
         {
            System.out.println("Pre-wait");
            // wait releases the lock, which lets commandAction enter its synchronized block and
            // call notify.
            lock.wait();
            System.out.println("Post-wait");
         }
         catch (Exception e)
         {
            System.out.println("EXC:" + e);
         }
      }
      
      // The old screen is restored whether the wait ended by notify or by an exception.
      display.setCurrent(old);
      
      return getSelectedIndex();
   }

   public final void commandAction(Command c, Displayable displayable) 
   {
      // Record the chosen command and wake the waiting caller
      synchronized (lock)
      {
         // Setting -1 first makes the loop stop at the first match; a command that is not in the
         // array leaves -1 as the returned index.
         setSelectedIndex(-1);

         for (int i = 0; getSelectedIndex() == -1 && i < commands.length; i++)
         {
            if (commands[i] == c)
            {
               setSelectedIndex(i);
               // The text is read inside the lock, so it is in place before the waiting caller can
               // resume.
               result = textField.getString();
            }
         }

         // The waiting thread resumes only after this synchronized block releases the lock.
         lock.notify();
      }
   }

   static final String getLabel(OptionDialog d)
   {
      return d.label;
   }

   static final String getMessage(OptionDialog d)
   {
      return d.message;
   }

   static final int getMaxLength(OptionDialog d)
   {
      return d.maxLength;
   }

   static final int getInputMode(OptionDialog d)
   {
      return d.inputMode;
   }

   static final Command[] getCommands(OptionDialog d)
   {
      return d.commands;
   }
}
