/*
 * Runs line-based scripts stored in resource bundles, one line per step, and keeps a shared list
 * of named integer variables. runScript splits a script into trimmed lines and sets layoutMode to
 * 1. step then runs one line per call through executeLine until the list runs out and layoutMode
 * becomes 2. Each line is a command number followed by comma-separated arguments that executeLine
 * places in configValues; some commands act here and the rest go to the engine. The constructor
 * runs /ini.s to completion, startMain starts /main.s, and saveState and restoreState store the
 * pack path, the script path and the variable values.
 */
package app.game;

import Logic.DrawUtil;
import Logic.Stage;
import Logic.GameMidlet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class ScriptRunner extends DrawUtil {
   /**
    * Shared by all instances. The order in which command 0 adds variables is the order in which
    * saveState writes their values.
    */
   private static Vector variables = new Vector();
   private static Vector lines = new Vector();
   public static int lineIndex;
   public static int lineCount;
   public String currentScript;
   private boolean started;
   private String currentPath;

   public ScriptRunner() {
      lines.removeAllElements();
      variables.removeAllElements();
      runScript(bufferC, "/ini.s");

      // Runs the whole init script synchronously, one line per step, until the end of the script
      // sets layoutMode to 2.
      while(layoutMode != 2) {
         step();
      }

   }

   public final void startMain() {
      runScript(bufferC, "/main.s");
      this.started = true;
   }

   public final void step() {
      if(lines != null || !this.started) {
         if(layoutMode == 1) {
            if(lineIndex < lines.size()) {
               // A comma is appended so that even a line with no arguments has one, because
               // executeLine splits at the first comma.
               this.executeLine(new StringBuffer().append(lines.elementAt(lineIndex)).append(",").toString());
               ++lineIndex;
            } else {
               // Past the last line the script ends: mode 2 stops further steps and the line list
               // is cleared.
               layoutMode = 2;
               lines.removeAllElements();
               lineCount = 0;
            }

         }
      }
   }

   /**
    * Names are matched without regard to case, and an unknown name reads as 0.
    */
   public static final int getVariable(String name) {
      if(variables == null) {
         return 0;
      } else {
         for(int i = 0; i < variables.size(); ++i) {
            Variable variable;
            String variableName = (variable = (Variable)variables.elementAt(i)).name.toLowerCase();
            if(variableName.compareTo(name.toLowerCase()) == 0) {
               return variable.value;
            }
         }

         return 0;
      }
   }

   /**
    * Only updates an existing variable, matched without regard to case. New names are created by
    * command 0.
    */
   public final void setVariable(String name, int value) {
      int index = -1;

      for(int i = 0; i < variables.size(); ++i) {
         if(((Variable)variables.elementAt(i)).name.toLowerCase().compareTo(name.toLowerCase()) == 0) {
            index = i;
            break;
         }
      }

      ((Variable)variables.elementAt(index)).value = value;
   }

   public final boolean runScript(ResourceBundle bundle, String path) {
      lineCount = 0;
      lineIndex = 0;
      if(path == null) {
         return false;
      } else if(bundle.indexOf(path) < 0) {
         return false;
      } else {
         // If the file name between the slash and the first dot parses to a non-negative number,
         // as with "/12.s", the layout is unloaded and this path becomes currentScript, which
         // saveState records.
         if(parseIntOrDefault(path.substring(1, path.indexOf("."))) >= 0) {
            modeFlags = 0;
            layout.unload();
            this.currentScript = path;
         }

         String text = new StringBuffer().append(bundle.readString(path)).append('\r').toString();
         lines.removeAllElements();
         String[] parts = splitByChar(text, '\r');

         // Only pieces 1 through length-2 are kept, so the first and last pieces of the split
         // never become lines. Blank pieces are dropped after trimming.
         for(int i = 1; i < parts.length - 1; ++i) {
            if(parts[i].trim().length() > 0) {
               lines.addElement(parts[i].trim());
            }
         }

         lineCount = lines.size();
         layoutMode = 1;
         return true;
      }
   }

   private static boolean evalCondition(String condition) {
      byte op;
      int left;
      int right;
      try {
         String[] ops = new String[]{"<", "=", ">", "!="};
         op = 0;
         int pos = 0;

         // "!=" is looked for before "=", which it contains
         for(byte k = (byte)(ops.length - 1); k >= 0; --k) {
            if((pos = condition.indexOf(ops[k])) >= 0) {
               op = k;
               break;
            }
         }

         // If no operator is found, this substring call throws and the catch returns false.
         // Example: "hp<5" finds "<" at position 2, reads the variable hp and compares it with 5.
         left = getVariable(condition.substring(0, pos));
         right = parseIntOrDefault(condition.substring(pos + ops[op].length(), condition.length()));
         if(pos < 0) {
            return false;
         }
      } catch (Exception e) {
         System.out.println(new StringBuffer().append(condition).append("---------->>条件语句有问题").toString());
         return false;
      }

      switch(op) {
      case 0:
         if(left < right) {
            return true;
         }

         return false;
      case 1:
         if(left == right) {
            return true;
         }

         return false;
      case 2:
         if(left > right) {
            return true;
         }

         return false;
      case 3:
         if(left != right) {
            return true;
         }

         return false;
      default:
         return true;
      }
   }

   public final void jumpTo(String path) {
      this.runScript(bufferB, path);
      lineIndex = -1;
   }

   public final void loadResourcePack(String path) {
      // An empty path keeps the current pack.
      if(!path.equals("")) {
         modeFlags = 0;
         if(bufferB != null) {
            bufferB.release();
            bufferB = null;
         }

         this.currentPath = path;
         bufferB = new ResourceBundle(path);
      }
   }

   private void executeLine(String line) {
      int comma = line.indexOf(',');
      int command;
      // A line whose leading field parses to -1 is ignored.
      if((command = parseIntOrDefault(line.substring(0, comma))) == -1) {
         return;
      }

      configValues = splitByChar(line.substring(comma + 1, line.length()), ',');
      layoutMode = 1;
      switch(command) {
      case 0:
         variables.addElement(new Variable(this, getConfigString(1), getConfigInt(2)));
         return;
      case 1:
         this.loadResourcePack(getConfigString(2));
         // The pack is loaded before the jump because jumpTo reads the script from the new
         // bufferB.
         this.jumpTo(getConfigString(1));
         return;
      case 2:
         // a false condition skips ahead to the closing "3" line
         if(!evalCondition(getConfigString(1))) {
            // Example: an if at index 4 with "3" at index 7 leaves lineIndex at 7, and step's
            // increment then resumes at 8. The first "3" always ends the skip, so blocks do not
            // nest.
            for(int i = lineIndex; i < lines.size() && ((String)lines.elementAt(i)).compareTo("3") != 0; ++i) {
               ++lineIndex;
            }

            return;
         }
         // A true condition does nothing more, and the following lines run normally.
         break;
      case 3:
      default:
         // Command 3, which closes a block, and any unknown number are passed to the engine.
         GameMidlet.engine.handleCommand(command);
         break;
      case 4:
         layoutMode = 2;
         // Moving lineIndex to the end makes the next step finish the script.
         lineIndex = lines.size();
         return;
      case 5:
         this.setVariable(getConfigString(1), getConfigInt(2));
         return;
      case 6:
         stage.loadLevel(getConfigInt(1));
         return;
      case 7:
         layout.addNpc(getConfigInt(1), getConfigInt(2), getConfigInt(3), parseAlign(getConfigString(4)));
         return;
      case 8:
         layout.minLevel = getConfigInt(1);
         layout.maxLevel = getConfigInt(2);
         return;
      case 9:
         int target = getConfigInt(1);
         int kind = getConfigInt(2);
         Stage.findByNpcId(target).kind = (byte)kind;
         return;
      case 10:
         layoutText(getConfigString(1));
         return;
      }

   }

   public final void saveState(DataOutputStream out) {
      try {
         out.writeUTF(this.currentPath);
         out.writeUTF(this.currentScript);

         for(int i = 0; i < variables.size(); ++i) {
            // Values are written in list order with no names and no count, so restoreState needs
            // the same variables in the same order.
            out.writeInt(((Variable)variables.elementAt(i)).value);
         }
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   public final void restoreState(DataInputStream in) {
      try {
         this.currentPath = in.readUTF();
         this.currentScript = in.readUTF();

         for(int i = 0; i < variables.size(); ++i) {
            ((Variable)variables.elementAt(i)).value = in.readInt();
         }
      } catch (IOException e) {
         e.printStackTrace();
      }

      lines.removeAllElements();
      this.loadResourcePack(this.currentPath);
      this.jumpTo(this.currentScript);
      lineIndex = 0;
      this.started = true;
   }
}
