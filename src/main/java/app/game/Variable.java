/*
 * A named int value kept in ScriptRunner's variable list.
 */
package app.game;

final class Variable {
   public String name;
   public int value;

   public Variable(ScriptRunner runner, String name, int value) {
      this.name = name;
      this.value = value;
   }
}
