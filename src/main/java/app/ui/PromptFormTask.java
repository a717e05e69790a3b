/*
 * Builds the dialog's Form on its own thread and makes it the current screen. The form holds one
 * TextField, seeded from the dialog's label, message, maximum length and input mode, plus the
 * dialog's Commands, with the dialog as its listener. The field is stored back into
 * dialog.textField for commandAction to read.
 */
package app.ui;

import game.loop.GameMidlet;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Handles creation and display of a
 * temporary form in order to show dialog.
 */
class PromptFormTask implements Runnable
{
    private final String[] commands;
    private final OptionDialog dialog;
    
    PromptFormTask(OptionDialog dialog, String[] commands)
    {
       this.dialog = dialog;
       this.commands = commands;
    }
    
    public final void run() 
    {
      Form form = new Form("");
      
      dialog.textField = new TextField(OptionDialog.getLabel(dialog), OptionDialog.getMessage(dialog), OptionDialog.getMaxLength(dialog), OptionDialog.getInputMode(dialog));
      
      form.append(dialog.textField);
      
      // The loop is bounded by the option strings but indexes the dialog's Command array; both
      // come from the same options array, so their lengths match.
      for (int i = 0; i < commands.length; i++)
         form.addCommand(OptionDialog.getCommands(dialog)[i]);
      
      form.setCommandListener(dialog.commandListener);
      
      Display.getDisplay(GameMidlet.getInstance()).setCurrent(form);
   }
}
